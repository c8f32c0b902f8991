/*
 * Holds one third-level category's name and icon; getThumbnail returns the icon.
 */
package com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype;

public class NetJiajuType3 {

    public String name;
    public String icon;

    public NetJiajuType3() {
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return icon;
    }
}
