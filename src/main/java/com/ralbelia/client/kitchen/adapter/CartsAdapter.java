/*
 * List adapter for the cart pop-up of products. Each row shows the name, the price chosen by
 * mPriceNum, and the quantity read live from HclzApplication's cart by pid. The +/- buttons set
 * the product's count to the new quantity and then pass the product to onCartsItemClickListener,
 * which changes the cart. After that the list refreshes so every row reads the cart again.
 */
package com.ralbelia.client.kitchen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.bean.Product;
import com.ralbelia.client.base.util.CommonUtil;

import java.util.ArrayList;

/**
 * 购物车弹窗里的菜品: 名称, 单价, 数量(购物车里的), +/-.
 * 点 +/- 时先把菜品的 count 设为变化后的数量, 再交给监听者改购物车
 */
public class CartsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Product> mList;
    /**
     * Index into each Product's price array, which selects the price shown.
     */
    private int mPriceNum;
    /**
     * Must be set before any +/- tap, because the click handlers call it without a null check.
     */
    private onCartsItemClickListener mListener;

    public CartsAdapter(Context context, ArrayList<Product> list, int priceNum) {
        mContext = context;
        mList = list;
        mPriceNum = priceNum;
    }

    public void setmListener(onCartsItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.kitchen_item_cart, parent, false);
        final Product product = mList.get(position);
        ((TextView) v.findViewById(R.id.tv_name)).setText(product.getName());
        ((TextView) v.findViewById(R.id.tv_num)).setText(String.valueOf(num(product)));
        ((TextView) v.findViewById(R.id.tv_price)).setText(CommonUtil.getMoney(product.getPrice()[mPriceNum]));
        // Listeners are attached again on each getView, so a recycled row always acts on the
        // product it currently shows.
        v.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 3 in the cart, tapping minus sets count to 2 before delClick. The listener
                // then works with the count already changed.
                product.setCount(num(product) - 1);
                mListener.delClick(product);
                // Rows display the cart quantity, not the product's count, so the refresh shows
                // whatever the listener stored.
                notifyDataSetChanged();
            }
        });
        v.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product.setCount(num(product) + 1);
                mListener.addClick(product);
                notifyDataSetChanged();
            }
        });
        return v;
    }

    private int num(Product product) {
        // Looks up the quantity by pid in the cart's pid-to-number map.
        return HclzApplication.getCart().getProductNum().get(product.getPid());
    }

    public interface onCartsItemClickListener {
        void delClick(Product product);

        void addClick(Product product);
    }
}
