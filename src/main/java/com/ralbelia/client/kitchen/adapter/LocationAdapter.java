/*
 * Lists saved locations as single text lines filled through clear and addAll, and shows one hint
 * row when the list is empty. Each location is labelled with its name, else its district, else its
 * coordinates.
 */
package com.ralbelia.client.kitchen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.bean.Location;
import com.ralbelia.client.base.bean.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 历史地址列表; 为空时显示一行空提示(getItem 为 null)
 */
public class LocationAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds Object so addAll accepts any collection, but getView casts every element to Location.
     */
    private List<Object> mList = new ArrayList<Object>();
    private int mEmptyStringResId;

    public LocationAdapter(Context context) {
        mContext = context;
    }

    public void setEmptyString(int resId) {
        mEmptyStringResId = resId;
    }

    /**
     * Neither clear nor addAll notifies; callers refresh the list themselves.
     */
    public void clear() {
        mList.clear();
    }

    public void addAll(Collection<?> items) {
        mList.addAll(items);
    }

    /**
     * Returns the backing list itself, so changes made through it affect the adapter.
     */
    public List<Object> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.isEmpty() ? 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.isEmpty() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_text, parent, false));
        Object item = getItem(position);
        if (item == null) {
            // A resource id, which setEmptyString must have provided before an empty list is
            // shown.
            tv.setText(mEmptyStringResId);
        } else {
            Position place = ((Location) item).getPosition();
            // Example: with an empty name and district "Downtown" the row shows "Downtown"; with
            // both empty and coordinates {a, b} it shows "a, b".
            tv.setText(!TextUtils.isEmpty(place.getName()) ? place.getName() : !TextUtils.isEmpty(place.getDistrict())
                    ? place.getDistrict() : place.getLocation()[0] + ", " + place.getLocation()[1]);
        }
        return tv;
    }
}
