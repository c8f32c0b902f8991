/*
 * Callback that KitchenSearchAdapter invokes with the kitchen whose row was tapped.
 */
package com.ralbelia.client.kitchen.adapter;

import com.ralbelia.client.base.bean.Kitchen;

/**
 * 选中合伙人(厨房)的回调
 */
public interface KitchenSelectedListener {
    void onKitchenSelected(Kitchen kitchen);
}
