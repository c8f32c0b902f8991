/*
 * Parses a call-back reply string as JSON and keeps only its integer "result" member in a public
 * field.
 */
package com.zentalio.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 回拨接口所得到的Json实体类
public class BackDialEntity implements Serializable {

	/**
	 * Keeps 14 when the key is absent or JSON null, or when parsing or getInt throws.
	 */
	public int result = 14;; // 呼叫结果

	public BackDialEntity(String reString) {
		super();
		try {
			JSONObject jo = new JSONObject(reString);

			String names_result = "result";
			if (!jo.isNull(names_result)) {
				this.result = jo.getInt(names_result);
			}
		} catch (JSONException e) {
			Log.e("BackDialEntity",
					"解析回拨Json实体类出错! Message: " + e.getMessage());
		}
	}
}
