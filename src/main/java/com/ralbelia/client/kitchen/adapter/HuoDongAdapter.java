/*
 * Lists promotions as one line of text each, turning every item into text with String.valueOf, so
 * each element's toString decides what is shown.
 */
package com.ralbelia.client.kitchen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelia.client.R;

import java.util.List;

/**
 * 厨房的活动(促销)列表, 每项一行文字
 */
public class HuoDongAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must not be null, since getCount calls size on it directly.
     */
    private List<?> mPromotions;

    public HuoDongAdapter(Context context, List<?> promotions) {
        mContext = context;
        mPromotions = promotions;
    }

    @Override
    public int getCount() {
        return mPromotions.size();
    }

    @Override
    public Object getItem(int position) {
        return mPromotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both a reused and a newly inflated view are cast to TextView, so the root of
        // kitchen_item_text must be a TextView.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_text, parent, false));
        tv.setText(String.valueOf(getItem(position)));
        return tv;
    }
}
