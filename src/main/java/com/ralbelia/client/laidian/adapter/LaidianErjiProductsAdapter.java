/*
 * Feeds a RecyclerView with up to two header rows, a carousel and a category bar supplied from
 * outside. These are followed by one row per second-level category, each showing its name above a
 * grid of third-level categories in rows of three. Which header views are set decides their
 * positions, so getItemViewType, getItemCount and onBindViewHolder all use headerCount to convert
 * between adapter positions and data indexes. Taps on a name or a cell go to the
 * LaidianErjiProductsSelectListener.
 */
package com.ralbelia.client.laidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.laidian.bean.Type;
import com.ralbelia.client.laidian.listener.LaidianErjiProductsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 来电首页列表：第 0 行轮播头，第 1 行分类条头，之后每个二级分类一行(标题 + 三级分类格子，每排 3 个)。
 */
public class LaidianErjiProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HEADER2 = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int COLUMNS = 3;

    private Context mContext;
    private LaidianErjiProductsSelectListener mListener;
    /**
     * Optional, and at position 0 when set.
     */
    private View mHeaderView;
    /**
     * Optional, and the last header row when set.
     */
    private View mTypeHeaderView;
    private List<Type.Type1Entity.Type2Entity> mData = new ArrayList<Type.Type1Entity.Type2Entity>();

    public LaidianErjiProductsAdapter(Context context, LaidianErjiProductsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public void setTypeHeaderView(View typeHeaderView) {
        mTypeHeaderView = typeHeaderView;
        notifyDataSetChanged();
    }

    /**
     * Replaces the data without notifying. Null becomes an empty list, so getItemCount can always
     * call size.
     */
    public void setData(List<Type.Type1Entity.Type2Entity> data) {
        mData = data == null ? new ArrayList<Type.Type1Entity.Type2Entity>() : data;
    }

    /**
     * 0, 1 or 2 depending on which header views are set.
     */
    private int headerCount() {
        return (mHeaderView == null ? 0 : 1) + (mTypeHeaderView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) return TYPE_HEADER;
        // With both headers this is position 1; with only the category bar it is position 0.
        if (mTypeHeaderView != null && position == headerCount() - 1) return TYPE_HEADER2;
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Example: both headers and 5 categories give 7 rows, with positions 2 to 6 mapping to
        // data 0 to 4.
        return mData.size() + headerCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The supplied header views are wrapped as they are and not inflated here.
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        } else if (viewType == TYPE_HEADER2) {
            return new RecyclerView.ViewHolder(mTypeHeaderView) {
            };
        }
        return new Type2ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.laidian_item_type2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header views come ready-made and need no binding.
        if (getItemViewType(position) != TYPE_NORMAL) return;
        Type2ViewHolder vh = (Type2ViewHolder) holder;
        final Type.Type1Entity.Type2Entity type2 = mData.get(position - headerCount());
        vh.tvName.setText(type2.getName());
        vh.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(type2);
            }
        });
        // Cells left from the category this holder showed before are removed before the new grid
        // is built.
        vh.llType3s.removeAllViews();
        List<Type.Type1Entity.Type2Entity.Type3Entity> type3s = type2.getType3();
        // A category without third-level entries shows just its name.
        if (type3s == null) return;
        LinearLayout row = null;
        for (int i = 0; i < type3s.size(); i++) {
            // A new horizontal row starts at every third cell, so 7 entries give rows of 3, 3 and
            // 1.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Fixing the weight sum at 3 keeps the same total for every row, including a
                // shorter last one.
                row.setWeightSum(COLUMNS);
                vh.llType3s.addView(row);
            }
            final Type.Type1Entity.Type2Entity.Type3Entity type3 = type3s.get(i);
            // Inflated against the row for its layout params but not attached; row.addView
            // attaches it.
            View cell = LayoutInflater.from(mContext).inflate(R.layout.laidian_item_type3, row, false);
            ((TextView) cell.findViewById(R.id.laidian_tv_name)).setText(type3.getName());
            ImageUtility.getInstance(mContext).showImage(type3.getIcon(), (ImageView) cell.findViewById(R.id.laidian_iv_pic));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cell tap reports both the second-level category and the tapped third-level
                    // one.
                    mListener.onClick(type2, type3);
                }
            });
            row.addView(cell);
        }
    }

    /**
     * Looks up the name and grid container once per inflated row.
     */
    class Type2ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        LinearLayout llType3s;

        Type2ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.laidian_tv_name);
            llType3s = (LinearLayout) itemView.findViewById(R.id.laidian_ll_type3s);
        }
    }
}
