/*
 * Parses a recharge reply into the string fields result, uid, orderId and money, read from keys
 * result, uid, orderid and money; an absent or JSON-null key leaves its field null.
 */
package com.zentalio.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 充值接口所得到的Json实体类
public class RechargeEntity implements Serializable {
	public String result;
	public String uid;
	public String orderId;
	public String money;

	public RechargeEntity(String reString) {
		super();
		try {
			// Bad JSON is caught below and only logged, so callers get an object with null fields
			// rather than an exception.
			JSONObject jo = new JSONObject(reString);

			String names_result = "result";
			if (!jo.isNull(names_result)) {
				this.result = jo.getString(names_result);
			}
			String names_uid = "uid";
			if (!jo.isNull(names_uid)) {
				this.uid = jo.getString(names_uid);
			}
			String names_orderId = "orderid";
			if (!jo.isNull(names_orderId)) {
				this.orderId = jo.getString(names_orderId);
			}
			String names_money = "money";
			if (!jo.isNull(names_money)) {
				this.money = jo.getString(names_money);
			}
		} catch (JSONException e) {
			Log.e("", "解析充值Json实体类出错！Message： " + e.getMessage());
		}
	}
}
