/*
 * Lists the cart items of an order confirmation, one row each with name, quantity and discounted
 * price, reusing recycled row views.
 */
package com.ralbelia.client.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.util.CommonUtil;

import java.util.ArrayList;

/**
 * 订单确认中的商品列表
 */
public class OrderComfirmDetailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CartItem> items;

	public OrderComfirmDetailAdapter(Context context, ArrayList<CartItem> items) {
		this.mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, though getItem and getView still index it directly.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given; all three texts are rewritten every time,
		// so a reused row never shows old values.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item_confirm_product, parent, false);
		}
		CartItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.order_tv_product_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.order_tv_product_num)).setText("x" + item.num);
		((TextView) convertView.findViewById(R.id.order_tv_product_price)).setText(CommonUtil.getMoney(item.price - item.pricedelta));
		return convertView;
	}
}
