/*
 * Parses a balance-query reply into five public string fields, copying each of the keys result,
 * validate, balance, field_id and package only when it is present and not JSON null.
 */
package com.zentalio.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 查询余额接口所的到的Json实体类
public class QueryBalanceEntity implements Serializable {
	public String result;
	public String validate;
	public String balance;
	public String fieldID;
	public String packageName;

	public QueryBalanceEntity(String reString) {
		super();
		try {
			// If the reply is not valid JSON the error is only logged and every field stays null;
			// if a later lookup throws, fields read before it stay set.
			JSONObject jo = new JSONObject(reString);

			String names_result = "result";
			if (!jo.isNull(names_result)) {
				this.result = jo.getString(names_result);
			}
			String names_validate = "validate";
			if (!jo.isNull(names_validate)) {
				this.validate = jo.getString(names_validate);
			}
			String names_balance = "balance";
			if (!jo.isNull(names_balance)) {
				this.balance = jo.getString(names_balance);
			}
			String names_fieldID = "field_id";
			if (!jo.isNull(names_fieldID)) {
				this.fieldID = jo.getString(names_fieldID);
			}
			String names_packageName = "package";
			if (!jo.isNull(names_packageName)) {
				this.packageName = jo.getString(names_packageName);
			}
		} catch (JSONException e) {
			Log.e("", "解析查询余额Json时出错！ Message: " + e.getMessage());
		}
	}
}
