/*
 * Calls ZentaLioInfo's register, balance, recharge and call functions against a CallServer on a
 * free local port, and checks Misc.cryptDataByPwd on fixed strings. base is the server address
 * that every call in a test puts in front of its path.
 */
package com.zentalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zentalio.entity.QueryBalanceEntity;
import com.zentalio.entity.RegisterEntity;
import com.zentalio.utils.Misc;
import com.zentalio.utils.ZentaLioInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CallServer;

@RunWith(RobolectricTestRunner.class)
public class ZentaLioInfoTest {

    private CallServer server;
    private String base;

    @Before
    public void startServer() {
        server = CallServer.start(0);
        base = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerQueryBalanceRecharge() {
        // Registration also stores the new uid in ZentaLioInfo.uid; the later calls here pass
        // reg.uid explicitly.
        RegisterEntity reg = ZentaLioInfo.register(base + "reg", "33", "13911112222", "Pw9");
        assertEquals("0", reg.result);
        assertEquals(reg.uid, ZentaLioInfo.uid);

        QueryBalanceEntity q = ZentaLioInfo.queryBalance(base + "search_balance", reg.uid, "Pw9");
        assertEquals("0", q.result);
        assertEquals("0.00", q.balance);

        // After the recharge, the same balance query reads 50.00 instead of 0.00.
        RegisterEntity r = ZentaLioInfo.recharge(base + "recharge", reg.uid, "880001", "654321");
        assertEquals("0", r.result);
        assertEquals("50.00", ZentaLioInfo.queryBalance(base + "search_balance", reg.uid, "Pw9").balance);
    }

    /**
     * Each call returns null when one required argument is empty or null.
     */
    @Test
    public void emptyArgumentsReturnNull() {
        assertNull(ZentaLioInfo.register(base + "reg", "33", "", "Pw9"));
        assertNull(ZentaLioInfo.register(base + "reg", "33", "13911112222", null));
        assertNull(ZentaLioInfo.queryBalance(base + "search_balance", "20001", ""));
        assertNull(ZentaLioInfo.recharge(base + "recharge", "20001", "880001", ""));
        assertNull(ZentaLioInfo.backDial(base + "call", "20001", "abc123", null));
    }

    @Test
    public void cryptDataByPwdSwapsLettersAndDigits() {
        // The sample shows the mapping. Each letter becomes the letter at the mirrored place in
        // the alphabet with its case swapped (a to Z, b to Y, Z to a). Each digit moves by five (0
        // to 5, 9 to 4), and '-' is kept; empty and null input both give null.
        assertEquals("ZYAzya5904-", Misc.cryptDataByPwd("abzABZ0459-"));
        assertNull(Misc.cryptDataByPwd(""));
        assertNull(Misc.cryptDataByPwd(null));
    }
}
