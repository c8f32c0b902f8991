/*
 * Mutable holder for the kitchen or mall cart, with no logic beyond clear(). The counts and totals
 * are set by callers and are not recomputed from list or productNum.
 */
package com.ralbelia.client.base.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 厨房/商城购物车: cartType ("cshopmall"/"dshopmall"), kitchenId, eatType 标明所属;
 * list 为已选菜品, productNum 为 pid -> 数量, num/price 为总数和总价
 */
public class Cart {
    private String cartType;
    private String kitchenId;
    private int eatType;
    private ArrayList<Product> list = new ArrayList<Product>();
    private HashMap<String, Integer> productNum = new HashMap<String, Integer>();
    private int num;
    private double price;

    /** 清空购物车 */
    public void clear() {
        // clear resets every field, including eatType back to 0.
        cartType = null;
        kitchenId = null;
        eatType = 0;
        // New list and map instances are made rather than emptied. References taken earlier from
        // getList or getProductNum keep their old contents and no longer belong to the cart.
        list = new ArrayList<Product>();
        productNum = new HashMap<String, Integer>();
        num = 0;
        price = 0;
    }

    public String getCartType() {
        return cartType;
    }

    public void setCartType(String cartType) {
        this.cartType = cartType;
    }

    public String getKitchenId() {
        return kitchenId;
    }

    public void setKitchenId(String kitchenId) {
        this.kitchenId = kitchenId;
    }

    public int getEatType() {
        return eatType;
    }

    public void setEatType(int eatType) {
        this.eatType = eatType;
    }

    public ArrayList<Product> getList() {
        return list;
    }

    public void setList(ArrayList<Product> list) {
        this.list = list;
    }

    /**
     * Returns the live map, so callers change the counts in place.
     */
    public HashMap<String, Integer> getProductNum() {
        return productNum;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
