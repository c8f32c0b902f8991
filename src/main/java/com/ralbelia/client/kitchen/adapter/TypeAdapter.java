/*
 * Lists category names for a side bar. The row at mSelected is painted white and every other row
 * grey. ProductAdapter calls setSelected when a header is tapped, which moves the highlight and
 * redraws. An empty list shows one row with mEmptyString.
 */
package com.ralbelia.client.kitchen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.mall.bean.MallType;

import java.util.ArrayList;

/**
 * 分类列表, 选中的分类白底, 其他灰底; 没有分类时显示一行空提示
 */
public class TypeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<? extends MallType.Type1Entity.Type2Entity> mTypes;
    /**
     * A plain string rather than a resource id, so it is empty by default.
     */
    private String mEmptyString = "";
    private int mSelected = 0;

    public TypeAdapter(Context context, ArrayList<? extends MallType.Type1Entity.Type2Entity> types) {
        mContext = context;
        mTypes = types;
    }

    public void setEmptyString(String emptyString) {
        mEmptyString = emptyString;
    }

    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTypes.isEmpty() ? 1 : mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypes.isEmpty() ? null : mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_text, parent, false));
        tv.setText(mTypes.isEmpty() ? mEmptyString : mTypes.get(position).getName());
        // The empty hint row sits at position 0, which matches the default selection, so it is
        // drawn white.
        tv.setBackgroundResource(position == mSelected ? R.color.white : R.color.line);
        return tv;
    }
}
