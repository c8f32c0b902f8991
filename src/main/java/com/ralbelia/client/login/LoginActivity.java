/*
 * Validates the phone and password fields, posts them through SanmiAsyncTask to the user login
 * endpoint, and on success stores three values from the reply in SharedPreferences before closing.
 * The base activity's hooks split the setup: initView finds the views, initData loads configMap
 * and initListener wires the button. The request body is the JSON from
 * PostHttpUtil.prepareContents plus phone and password, which prepareParams packs into
 * requestParams.
 */
package com.ralbelia.client.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: 手机号+密码, 成功后保存 mid, sessionid, user_type 并返回
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts the screen with no extras and no request code.
	 */
	public static void startMe(Context from) {
		Intent intent = new Intent(from, LoginActivity.class);
		from.startActivity(intent);
	}

	private EditText etPhone, etPassword;
	private TextView tvLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; the findViewById calls in initView need this layout already
		// in place.
		setContentView(R.layout.login_activity_login);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setCommonTitle(R.string.order_login_title);
		etPhone = (EditText) findViewById(R.id.login_et_phone);
		etPassword = (EditText) findViewById(R.id.login_et_password);
		tvLogin = (TextView) findViewById(R.id.login_tv_login);
	}

	@Override
	protected void initInstance() {
	}

	@Override
	protected void initData() {
		// Shared configuration from the application, passed to prepareContents for each request.
		configMap = HclzApplication.getData();
	}

	@Override
	protected void initListener() {
		tvLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone is trimmed, while the password is sent exactly as typed, spaces included.
		String phone = etPhone.getText().toString().trim();
		String password = etPassword.getText().toString();
		// An empty field stops here with a toast, and no request is sent.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(mContext, getString(R.string.order_login_phone_empty));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(mContext, getString(R.string.order_login_password_empty));
			return;
		}
		login(phone, password);
	}

	private void login(String phone, String password) {
		// A fresh map on each call, which prepareParams fills from the JSON body.
		requestParams = new HashMap<String, String>();
		try {
			JSONObject content = PostHttpUtil.prepareContents(configMap, mContext);
			content.put("phone", phone);
			content.put("password", password);

			PostHttpUtil.prepareParams(requestParams, content.toString());
			// 失败时 SanmiAsyncTask 默认提示服务器的 msg
			sanmiAsyncTask.excutePosetRequest(ServerUrlConstant.USER_LOGIN.getUserMethod(), requestParams, new SanmiAsyncTask.ResultHandler() {
				@Override
				public void callBackForServerSuccess(String result) {
					JsonObject obj = JsonUtility.parse(result);
					// mid and sessionid are read back by BindHehuorenActivity and sent with its
					// request; user_type is stored as a string.
					SharedPreferencesUtil.save(mContext, "mid", obj.get("mid").getAsString());
					SharedPreferencesUtil.save(mContext, "sessionid", obj.get("sessionid").getAsString());
					SharedPreferencesUtil.save(mContext, "user_type", obj.get("user_type").getAsString());
					// Closes the screen only after all three values are saved.
					finish();
				}
			});
		} catch (JSONException e) {
			// JSONObject.put declares JSONException; it is rethrown unchecked before any request
			// is sent.
			throw new RuntimeException(e);
		}
	}
}
