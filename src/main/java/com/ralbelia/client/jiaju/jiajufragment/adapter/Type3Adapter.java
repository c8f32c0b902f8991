/*
 * Binds third-level categories, each with an icon and a name, and reports a tapped category to
 * Type3Listener.
 */
package com.ralbelia.client.jiaju.jiajufragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype.NetJiajuType3;

import java.util.ArrayList;

/**
 * 三级分类网格：图标和名称，点击通知 Type3Listener
 */
public class Type3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private Type3Listener mListener;
    private ArrayList<NetJiajuType3> mData = new ArrayList<NetJiajuType3>();

    public Type3Adapter(Context context, Type3Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * JiajuIns.getType3 may return null for a type without sub types; that shows an empty grid.
     */
    public void setData(ArrayList<NetJiajuType3> data) {
        // Does not notify the RecyclerView; the caller has to refresh it before the new list is
        // shown.
        mData = data == null ? new ArrayList<NetJiajuType3>() : data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.jiaju_item_type3, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NetJiajuType3 type3 = mData.get(position);
        Holder h = (Holder) holder;
        h.tv_name.setText(type3.getName());
        // The thumbnail is loaded into the icon through ImageUtility on every bind, so a recycled
        // holder gets the image of its new item.
        ImageUtility.getInstance(mContext).showImage(type3.getThumbnail(), h.iv_icon);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        Holder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.jiaju_type3_icon);
            tv_name = (TextView) itemView.findViewById(R.id.jiaju_type3_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Taps on a holder that has no adapter position are dropped instead of
                    // reaching into mData.
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onItemSelected(mData.get(position));
                    }
                }
            });
        }
    }

    public interface Type3Listener {
        void onItemSelected(NetJiajuType3 type3);
    }
}
