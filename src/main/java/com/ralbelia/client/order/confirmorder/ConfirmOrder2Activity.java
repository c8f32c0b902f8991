package com.ralbelia.client.order.confirmorder;

import android.content.Context;
import android.content.Intent;

import com.ralbelia.client.kitchen.ConfirmOrderActivity;

/**
 * 订单确认(商城、来店、家居): 与 ConfirmOrderActivity 相同, 购物车由 orderType 选定
 * (商城带 priceNum; startMe 的 1 来店, 2 家居).
 */
public class ConfirmOrder2Activity extends ConfirmOrderActivity {

	/**
	 * A non-Activity Context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and none is added
	 * here.
	 */
	public static void startMe(Context from, int orderType) {
		Intent intent = new Intent(from, ConfirmOrder2Activity.class);
		intent.putExtra("orderType", orderType);
		from.startActivity(intent);
	}
}
