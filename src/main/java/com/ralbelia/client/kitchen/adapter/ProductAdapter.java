/*
 * Builds a sectioned dish list from categories, each spanning getItemCount rows: a header, then
 * one row per dish or one empty-hint row. getCount, getItem and getPosition walk the categories in
 * order summing those spans, so they agree on row numbers. Per-dish counts in mCounts drive the
 * +/- controls. The + button also resets the application cart when that cart belongs to another
 * cart type, kitchen or eating mode. Tapping a header selects its category in the paired
 * TypeAdapter and scrolls the header to the top.
 */
package com.ralbelia.client.kitchen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.bean.Cart;
import com.ralbelia.client.base.bean.Product;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.mall.bean.MallType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 菜品列表: 每个分类先一行分类标题, 再每个菜品一行(带 +/- 和已选数量), 分类没有菜品时一行空提示.
 * 每个分类占的行数即 Type2Entity.getItemCount().
 */
public class ProductAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PRODUCT = 1;
    private static final int TYPE_EMPTY = 2;
    private Context mContext;
    private ArrayList<? extends MallType.Type1Entity.Type2Entity> mTypes;
    /**
     * Index into each product's price array, choosing which price is shown.
     */
    private int mPriceNum;
    private TypeAdapter mTypeAdapter;
    private ListView mListView;
    private int mEmptyStringResId;
    /**
     * Quantity per product id shown in the dish rows. It is changed only by the setters and the
     * +/- buttons here.
     */
    private HashMap<String, Integer> mCounts = new HashMap<String, Integer>();
    /**
     * Identity of the cart this list adds to, set by initCart and compared with the application
     * cart on every + tap.
     */
    private String mCartType;
    private String mKitchenId;
    private int mEatType;
    private OnAddToCartListener mOnAddToCartListener;

    public ProductAdapter(Context context, ArrayList<? extends MallType.Type1Entity.Type2Entity> types,
                          int priceNum, TypeAdapter typeAdapter) {
        mContext = context;
        mTypes = types;
        mPriceNum = priceNum;
        mTypeAdapter = typeAdapter;
    }

    public void setEmptyString(int resId) {
        mEmptyStringResId = resId;
    }

    public void setmListView(ListView listView) {
        mListView = listView;
    }

    /**
     * 本列表所属的购物车: 加菜时购物车若属于别的类型/厨房/就餐方式, 先清空并改为这个购物车
     */
    public void initCart(String cartType, String kitchenId, int eatType) {
        mCartType = cartType;
        mKitchenId = kitchenId;
        mEatType = eatType;
    }

    public void setmOnAddToCartListener(OnAddToCartListener listener) {
        mOnAddToCartListener = listener;
    }

    /**
     * Both count setters redraw the list at once.
     */
    public void setProductCount(String pid, int count) {
        mCounts.put(pid, count);
        notifyDataSetChanged();
    }

    public void clearProductCount() {
        mCounts.clear();
        notifyDataSetChanged();
    }

    /**
     * 分类标题所在的行, 没有该分类时为 0
     */
    public int getPosition(String typeName) {
        // Example with A spanning 3 rows and B spanning 2: "B" returns 3. An unknown name also
        // returns 0, the same as the first category.
        int row = 0;
        for (MallType.Type1Entity.Type2Entity type : mTypes) {
            if (type.getName().equals(typeName)) {
                return row;
            }
            row += type.getItemCount();
        }
        return 0;
    }

    @Override
    public int getCount() {
        // Sum of every category's span, including header and hint rows.
        int count = 0;
        for (MallType.Type1Entity.Type2Entity type : mTypes) {
            count += type.getItemCount();
        }
        return count;
    }

    /**
     * 标题行为分类, 菜品行为 Product, 空提示行为 null
     */
    @Override
    public Object getItem(int position) {
        // Example with A spanning 3 and B spanning 2: position 4 gives offset 4, too large for A.
        // Start becomes 3, so offset 1 picks B's first product, or null if B has none. Position 3
        // gives offset 0, which is B's header.
        int start = 0;
        for (MallType.Type1Entity.Type2Entity type : mTypes) {
            int offset = position - start;
            if (offset < type.getItemCount()) {
                List<Product> products = type.getProducts();
                return offset == 0 ? type : products == null || products.isEmpty() ? null : products.get(offset - 1);
            }
            start += type.getItemCount();
        }
        // Positions past the last category also return null and render as hint rows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Header, dish and hint rows get separate view types so a recycled view always has the
        // layout its row needs.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return item instanceof Product ? TYPE_PRODUCT : item == null ? TYPE_EMPTY : TYPE_HEADER;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof Product)) {
            // Header and hint rows share the text layout, but as distinct view types a hint row
            // never reuses a header view with its grey background and listener.
            TextView tv = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_text, parent, false));
            if (item == null) {
                tv.setText(mEmptyStringResId);
                return tv;
            }
            // Found by equals, giving the index TypeAdapter highlights.
            final int typeIndex = mTypes.indexOf(item);
            tv.setText(((MallType.Type1Entity.Type2Entity) item).getName());
            tv.setBackgroundResource(R.color.line);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点标题: 选中该分类并把标题置顶
                    mTypeAdapter.setSelected(typeIndex);
                    // Needs setmListView to have been called; selecting the header's own row
                    // brings it to the top.
                    mListView.setSelection(position);
                }
            });
            return tv;
        }
        final Product product = (Product) item;
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_product, parent, false);
        // The count comes from mCounts, and the price shown is the price array entry at mPriceNum.
        int count = getProductCount(product.getPid());
        ((TextView) v.findViewById(R.id.tv_name)).setText(product.getName());
        ((TextView) v.findViewById(R.id.tv_price)).setText(CommonUtil.getMoney(product.getPrice()[mPriceNum]));
        TextView tvNum = (TextView) v.findViewById(R.id.tv_num);
        TextView tvDel = (TextView) v.findViewById(R.id.tv_del);
        tvNum.setText(String.valueOf(count));
        // INVISIBLE rather than GONE keeps the row layout from shifting when the count becomes
        // non-zero.
        tvNum.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        tvDel.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        ImageView ivPic = (ImageView) v.findViewById(R.id.iv_pic);
        if (product.getAlbum() != null && !product.getAlbum().isEmpty()) {
            ImageUtility.getInstance(mContext).showImage(product.getAlbum().get(0), ivPic);
        }
        // Every button reports to the listener from setmOnAddToCartListener, which must be set
        // before any tap.
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnAddToCartListener.gotoProductDetail(product);
            }
        });
        v.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cart cart = HclzApplication.getCart();
                // TextUtils.equals treats two nulls as equal, so an unset identity on both sides
                // counts as a match.
                if (!TextUtils.equals(mCartType, cart.getCartType()) || !TextUtils.equals(mKitchenId, cart.getKitchenId())
                        || mEatType != cart.getEatType()) {
                    // 购物车里是别的店铺或就餐方式的菜品: 清空后改为本列表的购物车
                    cart.clear();
                    cart.setCartType(mCartType);
                    cart.setKitchenId(mKitchenId);
                    cart.setEatType(mEatType);
                    // Counts from the old cart no longer apply, so this dish restarts at 1.
                    mCounts.clear();
                }
                mCounts.put(product.getPid(), getProductCount(product.getPid()) + 1);
                notifyDataSetChanged();
                // The + button's position in the window, handed to the listener as a start point.
                int[] start = new int[2];
                view.getLocationInWindow(start);
                mOnAddToCartListener.onAddToCart(start, product);
            }
        });
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minus button is shown only while the count is positive.
                mCounts.put(product.getPid(), getProductCount(product.getPid()) - 1);
                notifyDataSetChanged();
                mOnAddToCartListener.onDelFromCart(product);
            }
        });
        return v;
    }

    private int getProductCount(String pid) {
        return mCounts.get(pid) == null ? 0 : mCounts.get(pid);
    }

    /**
     * Adding and removing the dish itself in the cart is left to these callbacks.
     */
    public interface OnAddToCartListener {
        void onAddToCart(int[] startLocation, Product product);

        void onDelFromCart(Product product);

        void gotoProductDetail(Product product);
    }
}
