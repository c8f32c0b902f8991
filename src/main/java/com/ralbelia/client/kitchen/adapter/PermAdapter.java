/*
 * Fills a grid of shortcut entries, each with a name and an optional icon, in list order. An
 * entry's enabled flag is applied only to its label, so the layout's text styling decides how a
 * disabled entry looks.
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
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.kitchen.permlink.PermlinkItem;

import java.util.ArrayList;

/**
 * 首页快捷入口格子: 图标加文字, 未开放的入口文字置灰
 */
public class PermAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PermlinkItem> mItems;

    public PermAdapter(Context context, ArrayList<PermlinkItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // The list must not be null, and no empty placeholder is shown.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_perm, parent, false);
        PermlinkItem item = mItems.get(position);
        TextView tv = (TextView) v.findViewById(R.id.tv_name);
        tv.setText(item.hint);
        // Only the label's enabled state changes; the adapter still reports every cell as enabled.
        tv.setEnabled(item.enabled);
        // An entry without an icon leaves the image view as it was.
        if (item.icon != null) {
            ImageUtility.getInstance(mContext).showImage(item.icon, (ImageView) v.findViewById(R.id.iv_img));
        }
        return v;
    }
}
