/*
 * Shows the callee's name and number and sends one call-back request on a background thread as
 * soon as it is created. startActivity packs name, number, url, uid and pwd into Intent extras,
 * which onCreate reads back before building the views. MyRunnable calls backDial on a worker
 * thread, maps the returned result code to a message code and sends it to MyHandler. MyHandler
 * then writes a status text into the description view on the main thread and closes the screen on
 * success. onDestroy removes any messages still pending so none are handled after the screen is
 * gone.
 */
package com.zentalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zentalio.entity.BackDialEntity;
import com.zentalio.utils.MResource;
import com.zentalio.utils.ZentaLioInfo;

import java.lang.ref.WeakReference;

public class CallActivity extends Activity {
	
	private Context mContext;
	private String name;
	private String to;
	private String url;
	private String uid;
	private String pwd;
	private int nameViewId;
	private int phoneViewId;
	private int descViewId;
	private int backBtnId;

	// handler static class
	private static class MyHandler extends Handler {
		/**
		 * Held weakly so a message still queued does not keep a closed activity from being
		 * garbage-collected.
		 */
		private WeakReference<Context> reference;
		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// The handler is created in onCreate on the main thread, so this runs there and may
			// change the views directly.
			CallActivity activity = (CallActivity) reference.get();
			// Each listed code writes its own text into the description view; success also
			// finishes the activity, and any unlisted code leaves the text unchanged.
			switch(msg.what) {
				case RESULT_ACCOUNT_EXPIRED: {// 帐号过期，请充值激活
					activity.setDesc("账号过期，请充值激活!");
					break;
				}
				case RESULT_BALANCE_LOW: {// 余额不足，请充值
					activity.setDesc("余额不足，请充值!");
					break;
				}
				case RESULT_ACCOUNT_FROZEN: {// 账号被冻结，请联系客服
					activity.setDesc("账号被冻结，请联系客服!");
					break;
				}
				case RESULT_RELOGIN: {// 回拨失败，请重新登录
					activity.setDesc("回拨失败，请重新登录!");
					break;
				}
				case RESULT_WRONG_PASSWORD: {// 密码错误，请重新登录
					activity.setDesc("密码错误，请重新登录!");
					break;
				}
				case RESULT_BAD_CALLED_NUMBER: {// 呼叫号码错误
					activity.setDesc("呼叫号码错误!");
					break;
				}
				case RESULT_BIND_FAILED: {// 绑定号码失败，请重新注册
					activity.setDesc("绑定号码失败，请重新注册!");
					break;
				}
				case RESULT_NUMBER_FROZEN: {// 号码被冻结，稍后在试
					activity.setDesc("号码被冻结，稍后在试!");
					break;
				}
				case RESULT_BAD_SIGN: {// 签名错误
					activity.setDesc("签名错误!");
					break;
				}
				case CallActivity.BACK_DIAL_SUCESS: {// 请求成功（回呼成功）
					activity.setDesc("回拨成功!");
					activity.finish();
					break;
				}
				case RESULT_CALL_FAILED:
				// RESULT_CALL_FAILED falls through to here and gets the same text as
				// BACK_DIAL_FAIL.
				case CallActivity.BACK_DIAL_FAIL: {// 请求失败，请重新拨打
					activity.setDesc("回拨失败，请重新拨打!");
					break;
				}
			}
		}
	}

	/**
	 * Inner class so it can read url, uid, pwd and to from getIntentData and post to mHandler,
	 * which onCreate assigns before starting the thread.
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			// A null result counts as a failure; a non-null one is mapped through its result
			// field.
			BackDialEntity bde = ZentaLioInfo.backDial(url, uid, pwd, to);
			Message mes = mHandler.obtainMessage();
			if(bde != null){
				// Default for any code not listed below, e.g. a result of 5 reaches the handler as
				// BACK_DIAL_FAIL.
				mes.what = CallActivity.BACK_DIAL_FAIL;
				switch(bde.result) {
				case RESULT_ACCOUNT_EXPIRED: {// 帐号过期，请充值激活
					mes.what = RESULT_ACCOUNT_EXPIRED;
					break;
				}
				case RESULT_BALANCE_LOW: {// 余额不足，请充值
					mes.what = RESULT_BALANCE_LOW;
					break;
				}
				case RESULT_ACCOUNT_FROZEN: {// 账号被冻结，请联系客服
					mes.what = RESULT_ACCOUNT_FROZEN;
					break;
				}
				case RESULT_RELOGIN: {// 回拨失败，请重新登录
					mes.what = RESULT_RELOGIN;
					break;
				}
				case RESULT_WRONG_PASSWORD: {// 密码错误，请重新登录
					mes.what = RESULT_WRONG_PASSWORD;
					break;
				}
				case RESULT_BAD_CALLED_NUMBER: {// 呼叫号码错误
					mes.what = RESULT_BAD_CALLED_NUMBER;
					break;
				}
				case RESULT_BIND_FAILED: {// 绑定号码失败，请重新注册
					mes.what = RESULT_BIND_FAILED;
					break;
				}
				case RESULT_NUMBER_FROZEN: {// 号码被冻结，稍后在试
					mes.what = RESULT_NUMBER_FROZEN;
					break;
				}
				case RESULT_BAD_SIGN: {// 签名错误
					mes.what = RESULT_BAD_SIGN;
					break;
				}
				// The handler shows this as a plain failure.
				case RESULT_CALL_FAILED: {
					mes.what = RESULT_CALL_FAILED;
					break;
				}
				// Result 0 means success and becomes BACK_DIAL_SUCESS, the code the handler uses
				// to finish the screen.
				case 0: {// 请求成功（回呼成功）
					mes.what = CallActivity.BACK_DIAL_SUCESS;
					break;
				}
				}
			}else{
				mes.what = CallActivity.BACK_DIAL_FAIL;
			}
			// Sent from the worker thread; handleMessage then runs on the main thread the handler
			// belongs to.
			mHandler.sendMessage(mes);
		}
	}
	
	/**
	 * Callers pass all call data as extras under the same keys that getIntentData reads back.
	 */
	public static void startActivity(Context ctx, String name, String to, String url, String uid, String pwd) {
		Intent i = new Intent(ctx, CallActivity.class);
		i.putExtra("name", name);
		i.putExtra("to",to);
		i.putExtra("url", url);
		i.putExtra("uid", uid);
		i.putExtra("pwd", pwd);
		ctx.startActivity(i);
	}

	
	/**
	 * Runs first in onCreate so name and to are ready for initWidget and url, uid and pwd are
	 * ready for the worker thread; a missing extra reads as null.
	 */
	private void getIntentData() {
		Intent i = getIntent();
		url = i.getStringExtra("url");
		uid = i.getStringExtra("uid");
		pwd = i.getStringExtra("pwd");
		name = i.getStringExtra("name");
		to = i.getStringExtra("to");
	}

	private void initWidget() {
		nameViewId = MResource.getIdByName(getApplication(), "id", "tv_name");
		phoneViewId = MResource.getIdByName(getApplication(), "id", "tv_phone");
		descViewId = MResource.getIdByName(getApplication(), "id", "tv_desc");
		backBtnId = MResource.getIdByName(getApplication(), "id", "left_btn");
		
		
		findViewById(backBtnId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CallActivity.this.finish();
			}
		});
		
		tv_name = (TextView)findViewById(nameViewId);
		tv_phone = (TextView)findViewById(phoneViewId);
		tv_desc = (TextView)findViewById(descViewId);
		// Shows an empty name when opened from the dial pad, which passes "" as the name.
		tv_name.setText(name);
		tv_phone.setText(to);
	}
	
	/**
	 * Called only from MyHandler, so it always runs on the main thread.
	 */
	private void setDesc(String desc){
		tv_desc.setText(desc);
	}
	
	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 // Clears queued result messages so none reach the handler after the activity is
		 // destroyed.
		 mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		// Must precede setContentView, because window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_call"));
		initWidget();
		mContext = this;
		// The handler must exist before the thread starts, since MyRunnable posts its result to
		// mHandler.
		mHandler = new MyHandler(mContext);
		new Thread(new MyRunnable()).start();
	}
	/**
	 * Result codes from the server are negative.
	 */
	private static final int RESULT_BALANCE_LOW = -9;
	private static final int RESULT_ACCOUNT_EXPIRED = -8;
	private static final int RESULT_CALL_FAILED = -7;
	private static final int RESULT_BAD_SIGN = -6;
	private static final int RESULT_NUMBER_FROZEN = -5;
	private static final int RESULT_BIND_FAILED = -4;
	private static final int RESULT_BAD_CALLED_NUMBER = -3;
	private static final int RESULT_WRONG_PASSWORD = -2;
	private static final int RESULT_RELOGIN = -1;
	private static final int RESULT_ACCOUNT_FROZEN = -10;

	/**
	 * Local message codes, positive so they never overlap the server's negative result codes or
	 * its 0 success code.
	 */
	private static final int BACK_DIAL_SUCESS = 101;
	private static final int BACK_DIAL_FAIL = 102;

	private MyHandler mHandler;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_desc;
}
