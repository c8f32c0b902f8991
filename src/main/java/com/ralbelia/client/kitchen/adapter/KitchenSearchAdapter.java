/*
 * Binds a RecyclerView of kitchens in which each kitchen supplies its own view type. Types 1001,
 * 1002 and 1003 show a section title above the kitchen row, and any other type hides it. The title
 * is set once when a holder is created, which holds because RecyclerView only hands a holder to
 * rows of the same view type. Tapping a row passes its kitchen to the KitchenSelectedListener
 * given at construction.
 */
package com.ralbelia.client.kitchen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.util.ImageUtility;

import java.util.ArrayList;

/**
 * 合伙人列表. 视图类型即 Kitchen 的 viewType: 1001 最近使用, 1002 附近, 1003 搜索结果,
 * 这三种行在厨房上面显示所属块的标题, 其他行只显示厨房
 */
public class KitchenSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_RECENT = 1001;
    public static final int TYPE_NEARBY = 1002;
    public static final int TYPE_SEARCH = 1003;
    private Context mContext;
    private KitchenSelectedListener mListener;
    /**
     * Null until setData is called. getItemCount then reports 0, so getItemViewType and
     * onBindViewHolder are not reached with a null list.
     */
    private ArrayList<Kitchen> mKitchens;

    public KitchenSearchAdapter(Context context, KitchenSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Does not notify; the caller must refresh the adapter after replacing the data.
     */
    public void setData(ArrayList<Kitchen> kitchens) {
        mKitchens = kitchens;
    }

    @Override
    public int getItemViewType(int position) {
        return mKitchens.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_search, parent, false);
        TextView header = (TextView) v.findViewById(R.id.tv_title);
        header.setVisibility(viewType == TYPE_RECENT || viewType == TYPE_NEARBY || viewType == TYPE_SEARCH
                ? View.VISIBLE : View.GONE);
        // For types without a title the text falls through to the search-result string, but the
        // header is already hidden.
        header.setText(viewType == TYPE_RECENT ? R.string.kitchen_recent
                : viewType == TYPE_NEARBY ? R.string.kitchen_nearby : R.string.kitchen_search_result);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Kitchen kitchen = mKitchens.get(position);
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.txt_name)).setText(kitchen.getTitle());
        ((TextView) v.findViewById(R.id.txt_address)).setText(kitchen.getAddress());
        String[] album = kitchen.getAlbum_thumbnail();
        if (album != null && album.length > 0) {
            ImageUtility.getInstance(mContext).showImage(album[0], (ImageView) v.findViewById(R.id.img_logo));
        }
        // A new listener is set on every bind so the row always reports the kitchen it currently
        // shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onKitchenSelected(kitchen);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mKitchens == null ? 0 : mKitchens.size();
    }
}
