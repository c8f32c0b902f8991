/*
 * Shows products as a two-column staggered grid, with an optional full-width footer after the last
 * product. Each row reads the shared Cart singleton to show how many of that product are in the
 * cart, hides the minus button at zero and picks the plus button's drawable from canAdd. Taps on
 * plus or minus go through changeCart, which applies the stock rules and writes to Cart. On
 * success the row is redrawn and CartChangeListener gets the button's window position. mPriceNum
 * picks which entry of each product's price array is shown and put into the cart.
 */
package com.ralbelia.client.laidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.listener.LaidianErjiProductsSelectListener;

import java.util.ArrayList;

/**
 * 三级产品的两列网格：图片、名称、按用户类型的价格、购物车中的数量及加减按钮，最后一项为底部 footer。
 */
public class SanjiProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Footer view type, used only for the position just past the last product, and only when a
     * footer is set.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = 1;

    private Context mContext;
    private LaidianErjiProductsSelectListener.CartChangeListener mListener;
    private ArrayList<Product.Product2sEntity> mData = new ArrayList<Product.Product2sEntity>();
    private View mFooterView;
    /**
     * Index into Product2sEntity.price; the default 3 is the normal-user slot.
     */
    private int mPriceNum = 3;

    public SanjiProductAdapter(Context context, LaidianErjiProductsSelectListener.CartChangeListener listener,
                               RecyclerView recyclerView, StaggeredGridLayoutManager layoutManager) {
        mContext = context;
        mListener = listener;
    }

    public void setmPriceNum(int priceNum) {
        mPriceNum = priceNum;
    }

    public void setData(ArrayList<Product.Product2sEntity> data) {
        // Replaces the list without notifying; the caller must refresh the view.
        mData = data == null ? new ArrayList<Product.Product2sEntity>() : data;
    }

    public void setFooterView(View footer) {
        mFooterView = footer;
        notifyDataSetChanged();
    }

    /**
     * 只刷新 pid 对应的那一项
     */
    public void changeAccurateItem(String pid) {
        // Checks every row, so a pid that appears twice refreshes both rows.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getPid().equals(pid)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * 库存允许或可预订时才能再加一件：购物车中已有数量小于库存，或 is_bookable 为 1
     */
    static boolean canAdd(Product.Product2sEntity product) {
        // Example: inventory 5 with 5 already in the cart gives false unless is_bookable is 1,
        // while 4 in the cart gives true. A product absent from the cart counts as 0.
        CartItem item = Cart.getInstance().get(product.getPid());
        int num = item == null ? 0 : item.num;
        return num < product.getInventory() || product.getIs_bookable() == 1;
    }

    /**
     * 按规则向共享购物车加 (+1) 或减 (-1) 一件；不能加时提示并返回 false
     */
    static boolean changeCart(Context context, Product.Product2sEntity product, int priceNum, int num) {
        // num is +1 from the plus button or -1 from the minus button; only increases are checked
        // against stock.
        if (num > 0 && !canAdd(product)) {
            ToastUtil.showToast(context, "产品已被抢购一空且不可预订,请选择其他商品继续抢购");
            return false;
        }
        // A decrease for a product not in the cart is refused without a message.
        if (num < 0 && Cart.getInstance().get(product.getPid()) == null) {
            return false;
        }
        // Passes the price from slot priceNum, price_delta and num (+1 or -1) as given.
        Cart.getInstance().put(new CartItem(product.getPid(), "", product.getName(), product.getPrice()[priceNum],
                product.getPrice_delta(), num, product.getInventory()), context);
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // With a footer, position mData.size() is the footer; without one, every position is a
        // product.
        return mFooterView != null && position == mData.size() ? TYPE_FOOTER : TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mFooterView == null ? mData.size() : mData.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass wrapping the
            // single footer view.
            return new RecyclerView.ViewHolder(mFooterView) {
            };
        }
        return new ProductViewHolder(LayoutInflater.from(mContext).inflate(R.layout.laidian_item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's layout params are replaced on every bind so that it spans both columns.
        if (getItemViewType(position) == TYPE_FOOTER) {
            // footer 占满两列
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
            return;
        }
        ProductViewHolder vh = (ProductViewHolder) holder;
        Product.Product2sEntity product = mData.get(position);
        vh.tvName.setText(product.getName());
        // The shown price is price[mPriceNum] minus price_delta, in cents per Product's field
        // comments; for example, price[3] = 1250 and price_delta = 50 pass 1200 to
        // CommonUtil.getMoney.
        vh.tvPrice.setText("¥" + CommonUtil.getMoney(product.getPrice()[mPriceNum] - product.getPrice_delta()));
        // Only the first album image is shown; a missing or empty album leaves ivPic untouched.
        if (product.getAlbum() != null && !product.getAlbum().isEmpty()) {
            ImageUtility.getInstance(mContext).showImage(product.getAlbum().get(0), vh.ivPic);
        }
        CartItem item = Cart.getInstance().get(product.getPid());
        // The count comes from the Cart singleton, not from mData, so a notifyItemChanged for the
        // row is enough to show a cart change.
        int num = item == null ? 0 : item.num;
        vh.tvNum.setText(String.valueOf(num));
        vh.tvNum.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        vh.tvDel.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        // btn_add_pre is used while another unit can be added, and btn_add once canAdd is false.
        vh.tvAdd.setBackgroundResource(canAdd(product) ? R.drawable.btn_add_pre : R.drawable.btn_add);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvName;
        TextView tvPrice;
        TextView tvNum;
        TextView tvDel;
        TextView tvAdd;

        ProductViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.laidian_iv_pic);
            tvName = (TextView) itemView.findViewById(R.id.laidian_tv_name);
            tvPrice = (TextView) itemView.findViewById(R.id.laidian_tv_price);
            tvNum = (TextView) itemView.findViewById(R.id.laidian_tv_num);
            tvDel = (TextView) itemView.findViewById(R.id.laidian_tv_del);
            tvAdd = (TextView) itemView.findViewById(R.id.laidian_tv_add);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the position is NO_POSITION or past the last product.
                    int position = getAdapterPosition();
                    if (position < 0 || position >= mData.size()) return;
                    if (changeCart(mContext, mData.get(position), mPriceNum, 1)) {
                        // The row is redrawn only when changeCart succeeded, which updates the
                        // count and both buttons.
                        notifyItemChanged(position);
                        int[] location = new int[2];
                        // The plus button's window coordinates become the start point handed to
                        // onAddtoCart.
                        v.getLocationInWindow(location);
                        mListener.onAddtoCart(location);
                    }
                }
            });
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0 || position >= mData.size()) return;
                    if (changeCart(mContext, mData.get(position), mPriceNum, -1)) {
                        notifyItemChanged(position);
                        int[] location = new int[2];
                        // The minus button's window coordinates become the end point handed to
                        // onDelfromCart.
                        v.getLocationInWindow(location);
                        mListener.onDelfromCart(location);
                    }
                }
            });
        }
    }
}
