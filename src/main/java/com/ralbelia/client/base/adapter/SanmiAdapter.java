package com.ralbelia.client.base.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Base of the list adapters; gives them the row shown when there is nothing to list.
 */
public abstract class SanmiAdapter extends BaseAdapter {
    /**
     * This is the empty row's view type. A subclass's other row types must use different numbers.
     */
    public static final int VIEWTYPE_EMPTY = 0;
    protected Context mContext;

    public SanmiAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /** @return a row saying the list is empty */
    protected View getEmptyView(ViewGroup parent) {
        TextView empty = new TextView(mContext);
        // AbsListView params are used because the row is returned to a list view.
        empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        empty.setGravity(Gravity.CENTER);
        // 16 dp in pixels, truncated. For example, density 2.0 gives 32 px.
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        empty.setPadding(padding, padding, padding, padding);
        empty.setText("暂无数据");
        return empty;
    }
}
