/*
 * Shows the Cart singleton's contents as rows of name, quantity and unit price less its delta,
 * with + and - buttons. The adapter keeps no list of its own: getCount, getItem and getView read
 * Cart.getInstance().get() each time. A button looks up the full product by pid in the ProductIns
 * catalogue and passes it to SanjiProductAdapter.changeCart with +1 or -1. Only when that call
 * returns true is the list redrawn and the listener told.
 */
package com.ralbelia.client.laidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.products.ProductIns;

/**
 * 来电购物车弹出列表：每行名称、数量、单价(减差价)及加减；加号按库存/可预订规则
 */
public class CartsLaidianAdapter extends BaseAdapter {
    private Context mContext;
    private CartItemClickLisenter mListener;
    /**
     * Passed through to changeCart so it uses the caller's price index.
     */
    private int mPriceNum;

    public CartsLaidianAdapter(Context context, CartItemClickLisenter listener, int priceNum) {
        mContext = context;
        mListener = listener;
        mPriceNum = priceNum;
    }

    @Override
    public int getCount() {
        // A null cart list shows no rows.
        return Cart.getInstance().get() == null ? 0 : Cart.getInstance().get().size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount this has no null guard; the list only asks for positions below getCount.
        return Cart.getInstance().get().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.laidian_item_cart, parent, false);
        // Each row shows price minus pricedelta, so price 1200 with pricedelta 200 is shown as
        // getMoney(1000).
        final CartItem item = Cart.getInstance().get().get(position);
        ((TextView) v.findViewById(R.id.laidian_tv_name)).setText(item.name);
        ((TextView) v.findViewById(R.id.laidian_tv_num)).setText(String.valueOf(item.num));
        ((TextView) v.findViewById(R.id.laidian_tv_price)).setText(CommonUtil.getMoney(item.price - item.pricedelta));
        v.findViewById(R.id.laidian_tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Product.Product2sEntity product = findProduct(item.pid);
                // If the product is not in the catalogue or changeCart returns false, nothing is
                // redrawn and the listener is not called.
                if (product != null && SanjiProductAdapter.changeCart(mContext, product, mPriceNum, 1)) {
                    notifyDataSetChanged();
                    mListener.addClick(item.pid);
                }
            }
        });
        v.findViewById(R.id.laidian_tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Product.Product2sEntity product = findProduct(item.pid);
                if (product != null && SanjiProductAdapter.changeCart(mContext, product, mPriceNum, -1)) {
                    notifyDataSetChanged();
                    mListener.delClick(item.pid);
                }
            }
        });
        return v;
    }

    /**
     * 购物车只存 pid，完整产品从已加载的目录里找；目录中没有时不改动
     */
    private Product.Product2sEntity findProduct(String pid) {
        // Linear scan over the catalogue's product2s in which the first pid match wins.
        Product product = ProductIns.getInstance().getmProduct();
        if (product == null || product.getProduct2s() == null) return null;
        for (Product.Product2sEntity p : product.getProduct2s()) {
            // equals is called on the cart item's pid, so that pid must not be null.
            if (pid.equals(p.getPid())) return p;
        }
        return null;
    }

    /**
     * 清空购物车并通知
     */
    public void clear() {
        // The cart is cleared first so the redraw and the listener both see it empty.
        Cart.getInstance().clear(mContext);
        notifyDataSetChanged();
        mListener.clear();
    }

    /**
     * Told after each accepted add or remove with the product id, and after clear.
     */
    public interface CartItemClickLisenter {
        void addClick(String pid);

        void delClick(String pid);

        void clear();
    }
}
