/*
 * Pay screen for an order: it shows the order id and amount taken from the Intent, and a radio
 * button picks WeChat or Alipay. Pressing pay posts the order id, the chosen method and the saved
 * mid and sessionid to the ORDER_PAY endpoint. When the server replies, its "paid" boolean picks
 * the done or undone text, which goes to the state label and a toast. configMap must be loaded in
 * initData before any pay request is built.
 */
package com.ralbelia.client.kitchen;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式: 显示订单号和金额, 支付结果由服务器的 "paid" 决定
 */
public class SelectPayMethodActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvOrderId, tvAmount, tvPayState, tvPay;
	private RadioButton rbWeixin;
	/**
	 * Read from the Intent in initData and sent back as "orderid" on every pay request.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_activity_select_pay);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setCommonTitle(R.string.order_pay_title);
		tvOrderId = (TextView) findViewById(R.id.order_tv_orderid);
		tvAmount = (TextView) findViewById(R.id.order_tv_amount);
		rbWeixin = (RadioButton) findViewById(R.id.order_rb_weixin);
		tvPayState = (TextView) findViewById(R.id.order_tv_pay_state);
		tvPay = (TextView) findViewById(R.id.order_tv_pay);
	}

	@Override
	protected void initInstance() {
	}

	@Override
	protected void initData() {
		// Loaded here because onClick builds the request from it, so initData has to run before
		// any tap.
		configMap = HclzApplication.getData();
		// ConfirmOrderActivity 传入 "orderId" 和 "payment_amount"
		orderId = mIntent.getStringExtra("orderId");
		tvOrderId.setText(getString(R.string.order_pay_orderid, orderId));
		// The amount is an int extra given to CommonUtil.getMoney, and 0 if the extra is missing.
		tvAmount.setText(getString(R.string.total_price, CommonUtil.getMoney(mIntent.getIntExtra("payment_amount", 0))));
	}

	@Override
	protected void initListener() {
		tvPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh map is made on each tap, so no parameters carry over from an earlier request.
		requestParams = new HashMap<String, String>();
		try {
			JSONObject content = PostHttpUtil.prepareContents(configMap, mContext);
			content.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
			content.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));
			content.put("orderid", orderId);
			// Any state other than the WeChat button being checked sends "alipay".
			content.put("pay_method", rbWeixin.isChecked() ? "weixin" : "alipay");

			PostHttpUtil.prepareParams(requestParams, content.toString());
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.ORDER_PAY.getOrderMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					// The label and toast show the result the server reports, whatever payment
					// step happened before.
					String state = getString(obj.get("paid").getAsBoolean() ? R.string.order_pay_done : R.string.order_pay_undone);
					tvPayState.setText(state);
					ToastUtil.showToast(mContext, state);
				}
			});
		} catch (JSONException e) {
			// A JSONException while building the body is rethrown unchecked, so it crashes instead
			// of being ignored.
			throw new RuntimeException(e);
		}
	}
}
