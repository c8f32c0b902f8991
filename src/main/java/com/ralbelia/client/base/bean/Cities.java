/*
 * Holds the city names the server returns; the field stays null until it is filled.
 */
package com.ralbelia.client.base.bean;

/**
 * 服务器开通的城市列表
 */
public class Cities {
    private String[] cities;

    public String[] getCities() {
        return cities;
    }
}
