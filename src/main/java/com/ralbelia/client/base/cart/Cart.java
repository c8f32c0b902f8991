/*
 * Lazily created singleton cart of CartItem rows. put applies quantity changes, and every change
 * recomputes the three public totals.
 */
package com.ralbelia.client.base.cart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 来电/点餐购物车 (单例). mTotalNum 总数, mTotalPrice 总价, mTotalDeltaPrice 总差价 (分), 随商品变化重算
 */
public class Cart {
    private static Cart instance;

    public int mTotalNum;
    public int mTotalPrice;
    public int mTotalDeltaPrice;

    private ArrayList<CartItem> items = new ArrayList<CartItem>();

    protected Cart() {
    }

    public static Cart getInstance() {
        if (instance == null) {
            instance = new Cart();
        }
        return instance;
    }

    public List<CartItem> get() {
        return items;
    }

    /**
     * Linear search by pid; returns null when no row has that pid.
     */
    public CartItem get(String pid) {
        for (CartItem item : items) {
            if (item.pid.equals(pid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * item.num 为数量的变化 (如 1 或 -1): 已有此 pid 时累加, 数量不大于0时移除; 没有时数量大于0才加入
     */
    public void put(CartItem item, Context context) {
        // Example: with a row for pid A at num 2, put(A, num -1) leaves 1, and a second -1 reaches
        // 0 and removes the row. A new pid with num -1 is ignored.
        CartItem old = get(item.pid);
        if (old != null) {
            old.num += item.num;
            if (old.num <= 0) {
                items.remove(old);
            }
        } else if (item.num > 0) {
            // The passed object itself becomes the row, so later puts for this pid change it.
            items.add(item);
        }
        computeTotals();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear(Context context) {
        items.clear();
        computeTotals();
    }

    /**
     * Example: one row at price 1200, pricedelta 100 and num 2 gives mTotalNum 2, mTotalPrice 2400
     * and mTotalDeltaPrice 200.
     */
    private void computeTotals() {
        mTotalNum = 0;
        mTotalPrice = 0;
        mTotalDeltaPrice = 0;
        for (CartItem item : items) {
            mTotalNum += item.num;
            mTotalPrice += item.price * item.num;
            mTotalDeltaPrice += item.pricedelta * item.num;
        }
    }
}
