/*
 * Feeds a ListView with one row per coupon, and the text of each row is chosen by the coupon's
 * type. A coupon that also appears in the used list gets an "in use" label. A null or empty coupon
 * list becomes a single disabled row showing the setEmptyString text. getCount, getItem, isEnabled
 * and getView all use isEmptyList, so they always agree on which mode the list is in.
 */
package com.ralbelia.client.kitchen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.bean.Coupon;
import com.ralbelia.client.base.util.CommonUtil;

import java.util.List;

/**
 * 可用优惠券列表; 没有优惠券时只显示一行(不可点)空提示
 */
public class CouponAdapter extends BaseAdapter {

	private Context mContext;
	private List<Coupon> coupons;
	/**
	 * Read only in getView; it may be null, which marks no coupon as in use.
	 */
	private List<Coupon> usedCoupons;
	/**
	 * Passed to setText as a resource id on the empty row, so it must be set before an empty list
	 * is shown.
	 */
	private int emptyStringResId;

	public CouponAdapter(Context context, List<Coupon> coupons, List<Coupon> usedCoupons) {
		this.mContext = context;
		this.coupons = coupons;
		this.usedCoupons = usedCoupons;
	}

	public void setEmptyString(int resId) {
		this.emptyStringResId = resId;
	}

	private boolean isEmptyList() {
		return coupons == null || coupons.isEmpty();
	}

	@Override
	public int getCount() {
		return isEmptyList() ? 1 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return isEmptyList() ? null : coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, which is how the empty
		// hint row becomes unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isEmptyList();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item_coupon, parent, false);
		}
		TextView tvDesc = (TextView) convertView.findViewById(R.id.order_tv_coupon_desc);
		TextView tvUsed = (TextView) convertView.findViewById(R.id.order_tv_coupon_used);
		if (isEmptyList()) {
			tvDesc.setText(emptyStringResId);
			// A recycled row may still carry the in-use label from an earlier coupon, so the label
			// is cleared.
			tvUsed.setText("");
			return convertView;
		}
		Coupon coupon = coupons.get(position);
		// Type 1 shows only the amount off, and type 2 shows the minimum spend, rate and cap. Any
		// other value falls through to the minimum-spend-and-cut text.
		switch (coupon.getCoupon_type()) {
		case 1:	// 立减
			tvDesc.setText(mContext.getString(R.string.order_coupon_type1, CommonUtil.getMoney(coupon.getCoupon_value())));
			break;
		case 2:	// 满额打折, 有封顶
			tvDesc.setText(mContext.getString(R.string.order_coupon_type2, CommonUtil.getMoney(coupon.getCoupon_minpay()),
					coupon.getCoupon_rate(), CommonUtil.getMoney(coupon.getCoupon_maxcutpay())));
			break;
		default:	// 满减
			tvDesc.setText(mContext.getString(R.string.order_coupon_type3, CommonUtil.getMoney(coupon.getCoupon_minpay()),
					CommonUtil.getMoney(coupon.getCoupon_cutpay())));
			break;
		}
		// Matched with List.contains, so by Coupon's equals. Unused coupons get an empty label
		// because views are recycled.
		tvUsed.setText(usedCoupons != null && usedCoupons.contains(coupon) ? mContext.getString(R.string.order_coupon_in_use) : "");
		return convertView;
	}
}
