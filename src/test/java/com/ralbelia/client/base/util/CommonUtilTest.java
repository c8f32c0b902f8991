package com.ralbelia.client.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void getMoneyShowsFenAsYuan() {
        assertEquals("12.50", CommonUtil.getMoney(1250));
        assertEquals("99.00", CommonUtil.getMoney(9900));
        assertEquals("0.05", CommonUtil.getMoney(5));
    }

    @Test
    public void getDistanceIsGreatCircleKilometresLatitudeFirst() {
        assertEquals(0, CommonUtil.getDistance(36.7, 119.1, 36.7, 119.1), 1e-9);
        // one degree along a meridian, and one degree of longitude at 60° north (half as long)
        assertEquals(111.195, CommonUtil.getDistance(0, 0, 1, 0), 0.01);
        assertEquals(55.597, CommonUtil.getDistance(60, 10, 60, 11), 0.01);
    }
}
