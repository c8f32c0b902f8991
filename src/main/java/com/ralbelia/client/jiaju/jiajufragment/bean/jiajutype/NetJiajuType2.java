/*
 * Holds one second-level category: its name, its third-level sub-types and a selected flag, with
 * the public fields also read through getters.
 */
package com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype;

import java.util.ArrayList;

public class NetJiajuType2 {

    public String name;
    public ArrayList<NetJiajuType3> type3;

    public boolean isSelected;

    public NetJiajuType2() {
    }

    public String getName() {
        return name;
    }

    public ArrayList<NetJiajuType3> getSubType() {
        return type3;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
