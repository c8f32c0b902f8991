/*
 * Read-only delivery address record with an id, recipient name, phone and address text. It is
 * Serializable, so it can be passed in an Intent extra or a Bundle.
 */
package com.ralbelia.client.base.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    private String addressid;
    private String name;
    private String phone;
    private String address;

    public String getAddressid() {
        return addressid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
