/*
 * Makes the clear button of the home-goods cart pop-up empty both CartJiaju and the list shown.
 */
package com.ralbelia.client.jiaju.jiajucart;

import android.content.Context;
import android.view.View;

import com.ralbelia.client.base.view.CartsListViewDialog;
import com.ralbelia.client.jiaju.jiajucart.adapter.CartsJiajuAdapter;

/**
 * 家居购物车弹出列表, 可清空购物车
 */
public class CartsJiajuListViewDialog extends CartsListViewDialog {

    /**
     * context is final because the clear listener passes it to CartJiaju.clear.
     */
    public CartsJiajuListViewDialog(final Context context, final CartsJiajuAdapter adapter) {
        super(context, adapter);
        setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is cleared first and then the adapter, so the list is emptied together
                // with the stored cart it shows.
                CartJiaju.getInstance().clear(context);
                adapter.clear();
            }
        });
    }
}
