/*
 * Home-goods cart: a lazily created singleton kept apart from Cart.getInstance(), so its items are
 * stored separately.
 */
package com.ralbelia.client.jiaju.jiajucart;

import com.ralbelia.client.base.cart.Cart;

/**
 * 家居购物车：与其他购物车分开的单例
 */
public class CartJiaju extends Cart {
    private static CartJiaju mCart;

    public static CartJiaju getInstance() {
        if (mCart == null) {
            mCart = new CartJiaju();
        }
        return mCart;
    }
}
