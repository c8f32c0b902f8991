/*
 * Shows a full-width pop-up under the cart bar that lists cart rows from any ListAdapter, with an
 * optional clear button. The constructor inflates the layout, attaches the adapter and sets up how
 * the window behaves. Subclasses turn on the clear button by calling setOnClearListener from their
 * own constructors.
 */
package com.ralbelia.client.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbelia.client.R;

/**
 * 购物车弹出列表 (厨房/商城, 来电和家居的购物车弹窗继承它)
 */
public class CartsListViewDialog extends PopupWindow {
    /**
     * Kept for subclasses that need a Context after construction.
     */
    protected Context mContext;
    /**
     * Looked up once at construction so setOnClearListener can show it and wire it later.
     */
    private TextView tvClear;

    public CartsListViewDialog(Context context, ListAdapter adapter) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.base_popup_carts, null);
        ListView lvCarts = (ListView) view.findViewById(R.id.base_lv_carts);
        lvCarts.setAdapter(adapter);
        tvClear = (TextView) view.findViewById(R.id.base_tv_carts_clear);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, touchable outside and a non-null background together let a tap outside the
        // window or the back key close it. On older platform versions, the outside-tap dismissal
        // needs the background drawable.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
    }

    /**
     * 显示"清空"按钮, 点击时执行 listener
     */
    protected void setOnClearListener(View.OnClickListener listener) {
        // setOnClearListener is what makes the button visible.
        tvClear.setVisibility(View.VISIBLE);
        tvClear.setOnClickListener(listener);
    }
}
