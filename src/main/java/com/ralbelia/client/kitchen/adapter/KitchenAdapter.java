/*
 * Shows kitchens with name, address and first album thumbnail. A null or empty list becomes one
 * disabled hint row instead. getItem returns null only for that hint row, and isEnabled and
 * getView both key off that null.
 */
package com.ralbelia.client.kitchen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.util.ImageUtility;

import java.util.ArrayList;

/**
 * 厨房列表; 没有厨房(或只有空项)时显示一行空提示
 */
public class KitchenAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Kitchen> mKitchens;
    private int mEmptyStringResId;

    public KitchenAdapter(Context context, ArrayList<Kitchen> kitchens, int emptyStringResId) {
        mContext = context;
        mKitchens = kitchens;
        mEmptyStringResId = emptyStringResId;
    }

    @Override
    public int getCount() {
        // Reports one row for the hint when there is nothing to show.
        return mKitchens == null || mKitchens.isEmpty() ? 1 : mKitchens.size();
    }

    @Override
    public Object getItem(int position) {
        return mKitchens == null || mKitchens.isEmpty() ? null : mKitchens.get(position);
    }

    /** 空提示行不可点击 */
    @Override
    public boolean isEnabled(int position) {
        // Only the hint row yields null, so it is the only disabled row.
        return getItem(position) != null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Kitchen kitchen = (Kitchen) getItem(position);
        if (kitchen == null) {
            // The hint row is always inflated fresh from the text layout and never reuses
            // convertView.
            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_text, parent, false);
            tv.setText(mEmptyStringResId);
            return tv;
        }
        // A recycled TextView is an old hint row whose layout lacks the kitchen fields, so a
        // kitchen row is inflated again instead.
        View v = convertView instanceof TextView || convertView == null
                ? LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_kitchen, parent, false) : convertView;
        ((TextView) v.findViewById(R.id.txt_name)).setText(kitchen.getTitle());
        ((TextView) v.findViewById(R.id.txt_address)).setText(kitchen.getAddress());
        String[] album = kitchen.getAlbum_thumbnail();
        // With no thumbnail the logo view keeps whatever it already showed.
        if (album != null && album.length > 0) {
            ImageUtility.getInstance(mContext).showImage(album[0], (ImageView) v.findViewById(R.id.img_logo));
        }
        return v;
    }
}
