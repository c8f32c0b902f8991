/*
 * Feeds a RecyclerView with type icons, optionally preceded by a grid-bar header and a type header
 * view. getItemViewType, getItemCount and getRealPosition all depend on which of the two headers
 * are set, so adapter positions shift by zero, one or two before indexing mTypeList. Header rows
 * reuse the supplied views without binding. Normal rows load each entry's icon through
 * ImageUtility and report clicks, with the matching entry, to the listener given at construction.
 */
package com.ralbelia.client.diancan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.laidian.bean.Type;

import java.util.ArrayList;

public class DiancanTypeAdapter extends RecyclerView.Adapter<DiancanTypeAdapter.MyViewHolder> {

    //第一个为TYPE_HEADER，是九宫格的类型bar。
    //第二个typeView：TYPE_HEADER2，是type分类，而其余的（去除了headerview）就是普通的：TYPE_NORMAL。
    private View mHeaderView;
    private View mTypeHeaderView;

    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<Type.Type1Entity.Type2Entity> mTypeList;


    public DiancanTypeAdapter(Context mContext, OnItemClickListener listener) {
        onItemClickListener = listener;
        context = mContext;
        mInflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mTypeList = new ArrayList<>();
    }

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_HEADER2 = 1;
    public static final int TYPE_NORMAL = 2;

    @Override
    public DiancanTypeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both header rows reuse the single view passed in; if a header type is requested while
        // its view is null, a normal item is inflated instead.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new MyViewHolder(mHeaderView);
        }else if(mTypeHeaderView != null && viewType == TYPE_HEADER2){
            return new MyViewHolder(mTypeHeaderView);
        }
        //PS：这里是返回type的层，在onBindViewHolder开始调用。
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_diancan_type, parent, false));
    }

    @Override
    public void onBindViewHolder(DiancanTypeAdapter.MyViewHolder holder, final int position) {
        // Header holders have no icon view, so binding stops before indexing the list.
        if(getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_HEADER2) return;
        final int pos = getRealPosition(holder);
        ImageUtility.getInstance(context).showImage(mTypeList.get(pos).getIcon(), holder.picTypeIv);
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Each header set shifts the index; with both headers set, the first normal row at
        // position 2 maps to index 0.
        return position - (mHeaderView == null ? 0 : 1) - (mTypeHeaderView == null ? 0 : 1);
    }

    @Override
    public int getItemCount() {
        // The count adds one row for each header set.
        return mTypeList.size() + (mHeaderView == null ? 0 : 1) + (mTypeHeaderView == null ? 0 : 1);
    }


    public void setData(ArrayList<Type.Type1Entity.Type2Entity> list){
        // A null list becomes empty, so getItemCount and get never see null; the adapter is not
        // notified here, so rows change only on a later notify call.
        mTypeList = list == null?new ArrayList<Type.Type1Entity.Type2Entity>() : list;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Inserting at 0 tells the RecyclerView about the added header row, so existing rows shift
        // down.
        notifyItemInserted(0);
    }

    //设置第二个头部（type分类）
    public void setTypeHeaderView(View typeHeaderView) {
        mTypeHeaderView = typeHeaderView;
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        Integer headerCombination;
        if(mHeaderView == null){
            // headerCombination: 0 both headers set, 1 only the type header, 2 only the grid header,
            // 3 neither.
            headerCombination = mTypeHeaderView==null?3:1;
        }else{
            headerCombination = mTypeHeaderView==null?2:0;
        }

        switch (headerCombination){
            case 0:
                // With both headers set, position 0 is the grid bar, position 1 the type header,
                // and position 2 onward normal rows.
                return position == 0?TYPE_HEADER:(position == 1?TYPE_HEADER2:TYPE_NORMAL);
            case 1:
                return position == 0?TYPE_HEADER2:TYPE_NORMAL;
            case 2:
                return position == 0?TYPE_HEADER:TYPE_NORMAL;
            case 3:
                return TYPE_NORMAL;
        }

        return TYPE_NORMAL;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView picTypeIv;

        public MyViewHolder(View view) {
            super(view);
            // Header holders skip the icon lookup and the click handler, so header clicks never
            // reach the listener.
            if (itemView == mHeaderView || itemView == mTypeHeaderView) {
                return;
            }

            picTypeIv = (ImageView) view.findViewById(R.id.iv_img);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click maps the holder's layout position through getRealPosition; with
                    // only the type header set, a tap on position 3 delivers mTypeList entry 2.
                    onItemClickListener.onItemClick(mTypeList.get(getRealPosition(MyViewHolder.this)));
                }
            });

        }
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Type.Type1Entity.Type2Entity type);
    }
}
