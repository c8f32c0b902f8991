/*
 * One mutable cart row set up by the constructor. Cart.put reads num as a change in quantity, and
 * the totals multiply price and pricedelta by num.
 */
package com.ralbelia.client.base.cart;

/**
 * 购物车中的一行: 单价 price 与差价 pricedelta 单位为分, num 为数量
 */
public class CartItem {
    public String pid;
    public String name;
    public int price;
    public int pricedelta;
    public int num;
    public int inventory;

    public CartItem(String pid, String arg1, String name, int price, int pricedelta, int num, int inventory) {
        this.pid = pid;
        this.name = name;
        this.price = price;
        this.pricedelta = pricedelta;
        this.num = num;
        this.inventory = inventory;
    }
}
