/*
 * Binds second-level categories to a vertical list and keeps exactly one item selected. The
 * selection flag is stored on each NetJiajuType2 itself, so it stays with the data objects rather
 * than the holders. setData selects the first item, and a tap moves the selection, repaints the
 * list and reports the chosen item to Type2Listener.
 */
package com.ralbelia.client.jiaju.jiajufragment.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype.NetJiajuType2;

import java.util.ArrayList;

/**
 * 左侧二级分类列表，选中项高亮，点击通知 Type2Listener
 */
public class Type2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private Type2Listener mListener;
    private ArrayList<NetJiajuType2> mData = new ArrayList<NetJiajuType2>();

    public Type2Adapter(Context context, Type2Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * 默认选中第一项（JiajuFragment 同时显示第一项的三级分类）
     */
    public void setData(ArrayList<NetJiajuType2> data) {
        // A null list becomes empty, with nothing selected. Like the other setters here, it does
        // not notify the RecyclerView.
        mData = data == null ? new ArrayList<NetJiajuType2>() : data;
        for (int i = 0; i < mData.size(); i++) {
            // For a list of three, the flags become true, false, false, and any earlier selection
            // is cleared.
            mData.get(i).setSelected(i == 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.jiaju_item_type2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NetJiajuType2 type2 = mData.get(position);
        TextView tv = ((Holder) holder).tv_name;
        tv.setText(type2.getName());
        // The selected item gets main-colour text on white; the others get dark text on the line
        // colour.
        tv.setTextColor(ContextCompat.getColor(mContext, type2.isSelected() ? R.color.main : R.color.text_dark));
        tv.setBackgroundColor(ContextCompat.getColor(mContext, type2.isSelected() ? R.color.white : R.color.line));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tv_name;

        Holder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.jiaju_type2_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the holder is being removed or rebound, so
                    // such taps are ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    // Every flag is cleared before one is set, so only one item stays selected
                    // even if the data came in with several flags on.
                    for (NetJiajuType2 t : mData) {
                        t.setSelected(false);
                    }
                    mData.get(position).setSelected(true);
                    // A full refresh is needed because both the old and the new selected rows
                    // change colour.
                    notifyDataSetChanged();
                    // The listener runs after the repaint, with the item that is now selected.
                    mListener.onItemSelected(mData.get(position));
                }
            });
        }
    }

    public interface Type2Listener {
        void onItemSelected(NetJiajuType2 type2);
    }
}
