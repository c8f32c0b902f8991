/*
 * Sets up the pop-up cart list for 来电 orders so that its clear button empties the given
 * CartsLaidianAdapter.
 */
package com.ralbelia.client.base.view;

import android.content.Context;
import android.view.View;

import com.ralbelia.client.laidian.adapter.CartsLaidianAdapter;

/**
 * 来电购物车弹出列表, 可清空购物车
 */
public class CartsLaidianListViewDialog extends CartsListViewDialog {

    /**
     * The adapter is final so the click listener below can reach it.
     */
    public CartsLaidianListViewDialog(Context context, final CartsLaidianAdapter adapter) {
        super(context, adapter);
        setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the adapter is cleared here, so any other cart store is left as it is.
                adapter.clear();
            }
        });
    }
}
