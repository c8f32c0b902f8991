/*
 * Holds one eagerly created shared instance with four result strings and four badge counts,
 * starting as empty strings and "0".
 */
package com.ralbelia.client.cshop.jiedanguanli.bean;

public class BadgeBean {

    private BadgeBean() {
    }

     public String[] results = {"", "", "", ""};
     public String[] badges = {"0", "0", "0", "0"};

    private static BadgeBean badgeBean = new BadgeBean();

    public static BadgeBean getInstence() {
        return badgeBean;
    }
}
