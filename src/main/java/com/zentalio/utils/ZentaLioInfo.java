/*
 * Holds process-wide static state (the registered uid, phone, password and server endpoints) and
 * four request methods. Each method rejects null or empty arguments by logging and returning null,
 * builds parallel key and value arrays, posts them with HttpUtils_2.postJson, and parses the reply
 * into an entity. Any exception from posting or parsing is logged and null is returned.
 * Registration fills uid, phone and pwd, which callers can pass to the other three methods.
 */
package com.zentalio.utils;

import android.util.Log;

import com.zentalio.entity.BackDialEntity;
import com.zentalio.entity.QueryBalanceEntity;
import com.zentalio.entity.RegisterEntity;

public class ZentaLioInfo {
	private static final String TAG = "ZentaLioInfo";

	/**
	 * Set by RegisterEntity when a registration reply contains uid.
	 */
	public static String uid; // 本机注册产生的用户ID
	public static String phone; // 本机的手机号
	public static String pwd; // 本机的密码
	public static String callUrl = "http://mob.callservice.example:8899/call";
	public static String registerUrl = "http://mob.callservice.example:8899/reg";
	public static String qureyBalanceUrl = "http://mob.callservice.example:8899/search_balance";
	public static String rechargeUrl = "http://pay.callservice.example/recharge/service/easypay.php";
	public static String angentId = "33"; // 本人代理编号

	/**
	 * 向服务器发送回拨请求
	 * 
	 * @param url
	 *            回拨服务器路径
	 * @param uid
	 *            本机用户编号
	 * @param pwd
	 *            本机登录密码
	 * @param to
	 *            被叫方号码
	 */
	public static BackDialEntity backDial(String url, String uid, String pwd,
			String to) {
		if (url == null || uid == null || pwd == null || to == null
				|| url.equals("") || uid.equals("") || pwd.equals("")
				|| to.equals("")) {
			Log.e(TAG, "回拨时 有参数是空值，请检查参数!");
			return null;
		}

		BackDialEntity entity = null;
		HttpUtils_2 httpUtils = new HttpUtils_2();

		// keys and values line up by index, so a new field must go in the same position in both
		// arrays; the password is sent through Misc.cryptDataByPwd and sign is MD5.toMD5 of uid
		// plus a fixed suffix.
		String[] keys = { "uid", "pwd", "called", "echo", "pv", "v", "sign" };
		String[] values = { uid, Misc.cryptDataByPwd(pwd), to, "1", "android",
				"1.0.4", MD5.toMD5(uid + "<SIGN_SALT>") };

		String result = null;
		try {
			result = httpUtils.postJson(url, keys, values);

			entity = new BackDialEntity(result);
		} catch (Exception e) {
			Log.e(TAG, "回拨接口出错：" + e.getMessage());
		}
		// A reply that is not valid JSON still yields an entity with default fields, because the
		// constructor catches JSONException itself.
		return entity;
	}

	/**
	 * 向服务器发送用户注册请求
	 */
	public static RegisterEntity register(String url, String agent,
			String phone, String pwd) {
		if (url == null || agent == null || pwd == null || phone == null
				|| url.equals("") || agent.equals("") || pwd.equals("")
				|| phone.equals("")) {
			Log.e(TAG, "用户注册时 有参数是空值，请检查参数!");
			return null;
		}

		RegisterEntity entity = null;
		HttpUtils_2 httpUtils = new HttpUtils_2();

		String[] keys = { "phone", "pwd", "agent_id", "v", "pv", "sign" };
		String[] values = { phone, Misc.cryptDataByPwd(pwd), agent, "1.0.4",
				"android", MD5.toMD5(phone + "<SIGN_SALT>") };

		String result = null;
		try {
			result = httpUtils.postJson(url, keys, values);

			// Saved only after postJson returns, so a failed request leaves the stored phone and
			// pwd unchanged; pwd is kept as given, not substituted.
			ZentaLioInfo.phone = phone;
			ZentaLioInfo.pwd = pwd;
			entity = new RegisterEntity(result);
		} catch (Exception e) {
			Log.e(TAG, "用户注册接口出错：" + e.getMessage());
		}
		return entity;
	}

	/**
	 * 向服务器查询余额
	 * 
	 * @param url
	 *            查询余额服务器路径
	 * @param uid
	 *            用户id
	 * @param pwd
	 *            用户登录密码
	 */
	public static QueryBalanceEntity queryBalance(String url, String uid,
			String pwd) {
		if (url == null || uid == null || pwd == null || url.equals("")
				|| uid.equals("") || pwd.equals("")) {
			Log.e(TAG, "查询余额时 有参数是空值，请检查参数!");
			return null;
		}

		QueryBalanceEntity entity = null;
		HttpUtils_2 httpUtils = new HttpUtils_2();

		String[] keys = { "uid", "pwd", "sign" };
		// Same signing as the call-back request: sign depends only on uid, not on the password.
		String[] values = { uid, Misc.cryptDataByPwd(pwd),
				MD5.toMD5(uid + "<SIGN_SALT>") };
		String result = null;
		try {
			result = httpUtils.postJson(url, keys, values);
			entity = new QueryBalanceEntity(result);
		} catch (Exception e) {
			Log.e(TAG, "查询余额接口出错：" + e.getMessage());
		}
		return entity;
	}

	/**
	 * 用户充值
	 */
	public static RegisterEntity recharge(String url, String uid,
			String cardNo, String cardPwd) {
		if (url == null || uid == null || cardNo == null || cardPwd == null
				|| url.equals("") || uid.equals("") || cardNo.equals("")
				|| cardPwd.equals("")) {
			Log.e(TAG, "充值时 有参数是空值，请检查参数!");
			return null;
		}

		RegisterEntity entity = null;
		HttpUtils_2 httpUtils = new HttpUtils_2();

		String[] keys = { "uid", "src", "paytype", "goodstype", "cardno",
				"cardpwd", "pv", "V", "sign" };
		// The card password goes out as given, without cryptDataByPwd, and the reply is parsed as
		// a RegisterEntity, so a uid in it also overwrites ZentaLioInfo.uid.
		String[] values = { uid, "20", "98", "2", cardNo, cardPwd, "android",
				"1.0.4", MD5.toMD5(uid + "<SIGN_SALT>") };
		String result = null;
		try {
			result = httpUtils.postJson(url, keys, values);
			entity = new RegisterEntity(result);
		} catch (Exception e) {
			Log.e(TAG, "充值接口出错：" + e.getMessage());
		}
		return entity;
	}
}
