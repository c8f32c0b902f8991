/*
 * Mutable place value holding a name, its administrative areas and coordinates. It is
 * Serializable, so MainActivity can receive it as the "Position" intent extra. Location compares
 * two positions by name and coordinates.
 */
package com.ralbelia.client.base.bean;

import java.io.Serializable;

/**
 * 位置, location 为 [经度, 纬度]
 */
public class Position implements Serializable {
    private static final long serialVersionUID = 1L;

    private double[] location;
    private String name;
    private String province;
    private String city;
    private String district;

    public double[] getLocation() {
        return location;
    }

    /**
     * The array is stored, not copied, and getLocation hands back the same array.
     */
    public void setLocation(double[] location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
