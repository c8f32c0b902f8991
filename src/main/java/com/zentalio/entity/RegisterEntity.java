/*
 * Parses a registration reply into result and uid and, as a side effect, publishes a non-null uid
 * to the process-wide ZentaLioInfo.uid.
 */
package com.zentalio.entity;

import android.util.Log;

import com.zentalio.utils.ZentaLioInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 注册接口所得到的Json数据
public class RegisterEntity implements Serializable {

	public String result;
	public String uid;

	// 提供解析Json的构造函数
	public RegisterEntity(String reString) {
		super();
		try {
			JSONObject jo = new JSONObject(reString);

			String names_result = "result";
			if (!jo.isNull(names_result)) {
				this.result = jo.getString(names_result);
			}
			String names_uid = "uid";
			if (!jo.isNull(names_uid)) {
				this.uid = jo.getString(names_uid);

				// 保存返回的用户ID
				ZentaLioInfo.uid = this.uid;
			}
		} catch (JSONException e) {
			Log.e("RegisterEntity",
					"解析注册Json数据出错!  Messge: " + e.getMessage());
		}
	}

}
