/*
 * Binds the list of home products to a RecyclerView. Product rows come first, then an optional
 * footer at position mData.size(). Each row shows how many of that product CartJiaju holds and has
 * add and remove buttons. A button updates CartJiaju, passes the button's window position to the
 * CartChangeListener and redraws that row. setData and changeAccurateItem let the host replace the
 * list or refresh single rows.
 */
package com.ralbelia.client.jiaju.jiajuactivity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;
import com.ralbelia.client.laidian.listener.LaidianErjiProductsSelectListener;

import java.util.ArrayList;

/**
 * 家居产品网格：每项可加入/移出 CartJiaju，最后一项为 footer（在 StaggeredGridLayoutManager 中占满整行）
 */
public class JiajuProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any position below mData.size() uses TYPE_ITEM, and the position just after the last product
     * uses TYPE_FOOTER.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Context mContext;
    /**
     * Called after every successful add or remove; it must be non-null, because add and del call
     * it without a check.
     */
    private LaidianErjiProductsSelectListener.CartChangeListener mListener;
    private ArrayList<NetJiajuProduct> mData = new ArrayList<NetJiajuProduct>();
    private View mFooter;

    public JiajuProductAdapter(Context context, LaidianErjiProductsSelectListener.CartChangeListener listener,
                               RecyclerView recyclerView, StaggeredGridLayoutManager layoutManager) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Does not notify the RecyclerView; the caller must trigger a refresh (setFooterView does one)
     * before the new list is drawn. A null list becomes empty.
     */
    public void setData(ArrayList<NetJiajuProduct> data) {
        mData = data == null ? new ArrayList<NetJiajuProduct>() : data;
    }

    /**
     * Passing null removes the footer position from getItemCount.
     */
    public void setFooterView(View footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    /**
     * 只刷新该产品所在的一项（购物车弹窗里加减后调用）
     */
    public void changeAccurateItem(String pid) {
        // Every index whose pid matches is refreshed, so if a product appears twice both rows
        // update.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getPid().equals(pid)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_FOOTER can only be returned when mFooter is non-null, since getItemCount adds the
        // extra position only then. onCreateViewHolder relies on this.
        return position < mData.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span makes the footer cover every column of the staggered grid instead of a
            // single cell.
            lp.setFullSpan(true);
            // 每次 showContent 都会传入新的 footer，先从旧的父布局移除
            if (mFooter.getParent() != null) {
                ((ViewGroup) mFooter.getParent()).removeView(mFooter);
            }
            mFooter.setLayoutParams(lp);
            return new RecyclerView.ViewHolder(mFooter) {
            };
        }
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.jiaju_item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder has nothing to bind.
        if (!(holder instanceof Holder)) return;
        Holder h = (Holder) holder;
        NetJiajuProduct product = mData.get(position);
        h.tv_name.setText(product.getName());
        h.tv_price.setText("¥" + CommonUtil.getMoney(product.getPrice()));
        ImageUtility.getInstance(mContext).showImage(product.getAlbum_thumbnail(), h.iv_pic);
        CartItem item = CartJiaju.getInstance().get(product.getPid());
        // A product not in CartJiaju counts as 0.
        int num = item == null ? 0 : item.num;
        h.tv_num.setText(String.valueOf(num));
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the product is
        // in the cart.
        h.tv_num.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        h.tv_del.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // With 5 products and a footer this returns 6, and the footer is position 5.
        return mData.size() + (mFooter == null ? 0 : 1);
    }

    /**
     * 加一个：有库存（购物车数量小于 inventory）或可预订的产品才能加入
     */
    private void add(NetJiajuProduct product, View from) {
        CartItem old = CartJiaju.getInstance().get(product.getPid());
        int num = old == null ? 0 : old.num;
        // Adding is blocked only when the cart already holds at least the inventory and
        // is_bookable is not 1. With inventory 2 and 2 in the cart, a non-bookable product shows
        // the toast, and a bookable one is still added.
        if (num >= product.getInventory() && product.getIs_bookable() != 1) {
            ToastUtil.showToast(mContext, "产品已被抢购一空且不可预订,请选择其他商品继续抢购");
            return;
        }
        // The sixth CartItem argument is 1 here and -1 in del; what this does to the stored count
        // is up to CartJiaju.put.
        CartJiaju.getInstance().put(new CartItem(product.getPid(), "", product.getName(), product.getPrice(),
                product.getPrice_delta(), 1, product.getIs_bookable()), mContext);
        // The listener gets the tapped button's window coordinates, as [x, y].
        int[] location = new int[2];
        from.getLocationInWindow(location);
        mListener.onAddtoCart(location);
    }

    private void del(NetJiajuProduct product, View from) {
        // A product that is not in the cart is ignored, with no listener call.
        if (CartJiaju.getInstance().get(product.getPid()) == null) return;
        CartJiaju.getInstance().put(new CartItem(product.getPid(), "", product.getName(), product.getPrice(),
                product.getPrice_delta(), -1, product.getIs_bookable()), mContext);
        int[] location = new int[2];
        from.getLocationInWindow(location);
        mListener.onDelfromCart(location);
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_price;
        TextView tv_num;
        TextView tv_del;
        TextView tv_add;

        Holder(View itemView) {
            super(itemView);
            iv_pic = (ImageView) itemView.findViewById(R.id.jiaju_item_pic);
            tv_name = (TextView) itemView.findViewById(R.id.jiaju_item_name);
            tv_price = (TextView) itemView.findViewById(R.id.jiaju_item_price);
            tv_num = (TextView) itemView.findViewById(R.id.jiaju_item_num);
            tv_del = (TextView) itemView.findViewById(R.id.jiaju_item_del);
            tv_add = (TextView) itemView.findViewById(R.id.jiaju_item_add);
            // The product is read by adapter position at click time, so a recycled holder always
            // acts on the row it currently shows.
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add(mData.get(getAdapterPosition()), v);
                    // The row is redrawn even when add showed the toast, which is harmless because
                    // the count is read again from CartJiaju.
                    notifyItemChanged(getAdapterPosition());
                }
            });
            tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    del(mData.get(getAdapterPosition()), v);
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
