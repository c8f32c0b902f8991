/*
 * Kitchen record with read-only server fields plus viewType, the one field the app writes, which
 * picks how the kitchen is drawn in a list.
 */
package com.ralbelia.client.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 厨房(合伙人), location 为 [经度, 纬度], distance 单位米 (0 表示未给出)
 */
public class Kitchen implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cid;
    private String title;
    private String phone;
    private String address;
    private String[] album_thumbnail;
    private double distance;
    /**
     * Index 0 is longitude and index 1 is latitude. The array is returned as held, so changes made
     * through the getter reach this object.
     */
    private double[] location;
    /**
     * The element type is left open, so elements come back as Object.
     */
    private List<?> promotions;
    /** 列表显示类型, 由app设置 */
    private int viewType;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String[] getAlbum_thumbnail() {
        return album_thumbnail;
    }

    public double getDistance() {
        return distance;
    }

    public double[] getLocation() {
        return location;
    }

    public List<?> getPromotions() {
        return promotions;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
