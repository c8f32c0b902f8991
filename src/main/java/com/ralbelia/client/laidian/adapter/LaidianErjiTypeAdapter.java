/*
 * Drives a horizontal strip of second-level categories, each item a quarter of the screen wide,
 * with one selected index that every bound row reads. A selection change, whether from a tap or
 * from setSelected as the product list scrolls, redraws all rows and then asks
 * OnNeedScrollListener to scroll to the new position. Only a tap also reports the chosen category
 * through TypeChangeListner. setData replaces the list without notifying the RecyclerView, so the
 * caller refreshes it afterwards.
 */
package com.ralbelia.client.laidian.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.laidian.bean.Type;

import java.util.ArrayList;

/**
 * 横向的二级分类条，同一实例用于列表内和悬停的两条。选中项高亮；选中变化时请求两条滚动到它。
 */
public class LaidianErjiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 一屏显示的分类个数
     */
    private static final int VISIBLE_COUNT = 4;

    /**
     * Fixed pixel width of every item, computed as screenWidth / VISIBLE_COUNT with integer
     * division; a 1080 px screen gives 270, and so does a 1081 px one.
     */
    private int mItemWidth;
    private Context mContext;
    private OnNeedScrollListener mNeedScrollListener;
    private TypeChangeListner mTypeChangeListener;
    private ArrayList<Type.Type1Entity.Type2Entity> mData = new ArrayList<Type.Type1Entity.Type2Entity>();
    /**
     * Index into mData of the highlighted category; it stays 0 when the list is empty, where
     * onBindViewHolder is never called.
     */
    private int mSelected = 0;

    public LaidianErjiTypeAdapter(int screenWidth, Context context, OnNeedScrollListener needScrollListener,
                                  TypeChangeListner typeChangeListener) {
        mItemWidth = screenWidth / VISIBLE_COUNT;
        mContext = context;
        mNeedScrollListener = needScrollListener;
        mTypeChangeListener = typeChangeListener;
    }

    /**
     * 设置数据，并选中名称为 selectedName 的分类
     */
    public void setData(ArrayList<Type.Type1Entity.Type2Entity> data, String selectedName) {
        // A null list becomes an empty one, so getItemCount and setSelected never see null.
        mData = data == null ? new ArrayList<Type.Type1Entity.Type2Entity>() : data;
        // Reset first so an unmatched or null selectedName falls back to the first category; with
        // duplicate names the break keeps the earliest match.
        mSelected = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getName() != null && mData.get(i).getName().equals(selectedName)) {
                mSelected = i;
                break;
            }
        }
    }

    /**
     * 列表滚动时选中对应分类；超出分类范围的位置(列表头)不改变选中
     */
    public void setSelected(int position) {
        // Out-of-range positions are ignored, and re-selecting the current index returns early,
        // which skips both the redraw and the scroll request.
        if (position < 0 || position >= mData.size() || position == mSelected) {
            return;
        }
        mSelected = position;
        // A full refresh because two rows change at once: the old one loses its highlight and the
        // new one gains it.
        notifyDataSetChanged();
        mNeedScrollListener.onNeedScroll(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.laidian_item_type, parent, false);
        // Overrides the inflated width so that four items fill one screen.
        v.getLayoutParams().width = mItemWidth;
        return new TypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TypeViewHolder vh = (TypeViewHolder) holder;
        vh.tvName.setText(mData.get(position).getName());
        boolean selected = position == mSelected;
        vh.tvName.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.main : R.color.text_dark));
        vh.vLine.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View vLine;

        TypeViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.laidian_tv_name);
            vLine = itemView.findViewById(R.id.laidian_v_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the adapter is being
                    // updated, so such taps are dropped.
                    int position = getAdapterPosition();
                    if (position < 0 || position >= mData.size()) return;
                    setSelected(position);
                    // Fires even when the tapped item was already selected, because setSelected's
                    // early return does not stop this line.
                    mTypeChangeListener.onTypeChanged(mData.get(position));
                }
            });
        }
    }

    public interface OnNeedScrollListener {
        void onNeedScroll(int position);
    }

    public interface TypeChangeListner {
        void onTypeChanged(Type.Type1Entity.Type2Entity type2);
    }
}
