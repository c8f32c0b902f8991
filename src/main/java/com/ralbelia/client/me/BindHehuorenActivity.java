/*
 * Lets the user pick a partner kitchen and bind to it. A tap opens KitchenSearchActivity for a
 * result. When that returns with request and result code 300, bind posts the stored mid and
 * sessionid with the kitchen's cid to the shop bind endpoint. The server's "cshop" object is then
 * handed back to the caller as a Kitchen extra, and the screen closes.
 */
package com.ralbelia.client.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.kitchen.KitchenSearchActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定合伙人: 经 KitchenSearchActivity 选择合伙人厨房, 服务器绑定后以 result 400 返回 "kitchen"
 */
public class BindHehuorenActivity extends BaseActivity {

	private TextView tvSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; the findViewById call in initView needs this layout in place.
		setContentView(R.layout.me_activity_bind_hehuoren);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setCommonTitle(R.string.order_bind_title);
		tvSelect = (TextView) findViewById(R.id.me_tv_select_hehuoren);
	}

	@Override
	protected void initInstance() {
	}

	@Override
	protected void initData() {
		// Shared application configuration passed to prepareContents when the request is built.
		configMap = HclzApplication.getData();
	}

	@Override
	protected void initListener() {
		tvSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// KitchenSearchActivity 以 result 300 返回 "kitchen"
				startActivityForResult(new Intent(mContext, KitchenSearchActivity.class), 300);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 300; a cancelled search returns a different result code and does
		// nothing.
		if (requestCode == 300 && resultCode == 300) {
			// Once the codes match, data is read without a null check, and the extra must be a
			// Kitchen.
			bind((Kitchen) data.getSerializableExtra("kitchen"));
		}
	}

	private void bind(Kitchen kitchen) {
		requestParams = new HashMap<String, String>();
		try {
			JSONObject content = PostHttpUtil.prepareContents(configMap, mContext);
			// Values saved by LoginActivity after a successful login.
			content.put("mid", SharedPreferencesUtil.get(mContext, "mid"));
			content.put("sessionid", SharedPreferencesUtil.get(mContext, "sessionid"));
			content.put("cid", kitchen.getCid());

			PostHttpUtil.prepareParams(requestParams, content.toString());
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.CSHOP_USER_BIND.getShopMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					Intent intent = new Intent();
					// The reply's "cshop" object is parsed into a Kitchen and returned under the
					// key "kitchen", the same key KitchenSearchActivity uses.
					intent.putExtra("kitchen", JsonUtility.fromJson(obj.get("cshop"), Kitchen.class));
					// Result code 400 is set only in the server-success callback.
					setResult(400, intent);
					finish();
				}
			});
		} catch (JSONException e) {
			// JSONObject.put declares JSONException; it is rethrown unchecked before any request
			// goes out.
			throw new RuntimeException(e);
		}
	}
}
