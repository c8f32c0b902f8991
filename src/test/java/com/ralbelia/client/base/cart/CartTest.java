package com.ralbelia.client.base.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CartTest {

    @Test
    public void totalsFollowDeltasAndLinesLeaveAtZero() {
        Cart cart = Cart.getInstance();
        cart.clear(null);
        cart.put(new CartItem("a", "", "A", 500, 50, 1, 1), null);
        cart.put(new CartItem("a", "", "A", 500, 50, 1, 1), null);
        cart.put(new CartItem("b", "", "B", 300, 0, 1, 1), null);
        assertEquals(2, cart.get().size());
        assertEquals(3, cart.mTotalNum);
        assertEquals(1300, cart.mTotalPrice);
        assertEquals(100, cart.mTotalDeltaPrice);

        cart.put(new CartItem("a", "", "A", 500, 50, -1, 1), null);
        cart.put(new CartItem("a", "", "A", 500, 50, -1, 1), null);
        assertNull(cart.get("a"));
        // lowering a pid that is not in the cart adds nothing
        cart.put(new CartItem("c", "", "C", 100, 0, -1, 1), null);
        assertEquals(1, cart.get().size());
        assertEquals(1, cart.mTotalNum);
        assertEquals(300, cart.mTotalPrice);
        assertEquals(0, cart.mTotalDeltaPrice);
    }
}
