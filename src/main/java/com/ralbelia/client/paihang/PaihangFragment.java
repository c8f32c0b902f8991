/*
 * Shows a web ranking page in a WebView and keeps a loading dialog over it until the page has
 * loaded. initData loads the URL from the application data map, and every finished load goes
 * through dissmissDialog, whether it came from the first load, swipe-to-refresh or a reload on
 * resume. dissmissDialog posts message 8888 to mHandler, either at once or after a delay. Handling
 * 8888 closes the dialog and, while no city is saved in shared preferences, fetches a city list
 * from the server and shows a picker. The shared flag SanmiConfig.isPaihangNeedRefresh controls
 * both the reload on resume and the dialog timing.
 */
package com.ralbelia.client.paihang;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.async.SanmiAsyncTask.ResultHandler;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.handler.WeakHandler;
import com.ralbelia.client.base.ui.BaseFragment;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.ListDialogUtil;
import com.ralbelia.client.base.util.ListDialogUtil.OnListDialogItemClickListener;
import com.ralbelia.client.base.util.PostHttpUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.view.WaitingDialogControll;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行
 */
public class PaihangFragment extends BaseFragment {
	private WebView wv_paihang;
	private View viWholeView;
	private SwipeRefreshLayout mSwipe;
	private ListDialogUtil listDialogUtil;
	/**
	 * Filled from the server reply in showCitiesDialog. It stays null when the reply has no usable
	 * city array, and then the picker falls back to two built-in names.
	 */
	private String[] cities;
	/**
	 * Set only when a normal loading dialog opens. dissmissDialog measures from it, and the
	 * refresh path leaves it unchanged.
	 */
	private long startTime;
	private long currentTime;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		viWholeView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_paihang, container, false);
		return viWholeView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PaihangFragment");
		// Reloads only when the refresh flag is raised and this tab, index 0, is the visible one,
		// so the dialog never opens over another tab.
		if (SanmiConfig.isPaihangNeedRefresh&&((MainActivity) mContext).getCurrentVisibleFragment()==0) {
			showLoadingDialog();
			wv_paihang.reload();  
		}	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PaihangFragment");
	}
	@Override
	public void onDestroy() {
		// WebView.onPause exists only from API 11, so the page is paused before destroy only on
		// those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(wv_paihang!=null)wv_paihang.onPause();
		}
		if(wv_paihang!=null)wv_paihang.destroy();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		mSwipe = (SwipeRefreshLayout) viWholeView.findViewById(R.id.swipe);
		mSwipe.setColorSchemeResources(R.color.blue, R.color.yellow,
				R.color.cyan, R.color.red);
		wv_paihang = (WebView) viWholeView.findViewById(R.id.wv_paihang);

		WebSettings webSettings = wv_paihang.getSettings();
		// WebView has JavaScript off by default, so it is switched on before any page loads.
		webSettings.setJavaScriptEnabled(true);
	}

	@Override
	protected void initInstance() {
		listDialogUtil = new ListDialogUtil(mContext);
	}
	
	
	private void showCitiesDialog(){
		// The POST body is the app config map plus the saved mid and sessionid; each of the two is
		// added only when it is non-empty.
		requestParams =new HashMap<String, String>();
		configMap=HclzApplication.getData();
		sanmiAsyncTask = new SanmiAsyncTask(
	    		mContext);  
		JSONObject json;
		try {
			json = PostHttpUtil.prepareContents(configMap, mContext);
			String mid=SharedPreferencesUtil.get(mContext, "mid");
			String sessionid=SharedPreferencesUtil.get(mContext, "sessionid");
			if (!TextUtils.isEmpty(mid)) {
		          json.put("mid", mid);
		      }
		      if (!TextUtils.isEmpty(sessionid)) {
		          json.put("sessionid", sessionid);
		      }
			PostHttpUtil.prepareParams(requestParams, json.toString());
		
			// The reply arrives asynchronously, after the default-city save at the end of this
			// method has already run.
			sanmiAsyncTask.setIsShowDialog(false);
			sanmiAsyncTask.excutePosetRequest(
					ServerUrlConstant.GET_CITYS.getShopMethod(), requestParams,
					new ResultHandler() {
						
						@Override
						public void callBackForServerSuccess(String result) {					
							if(!TextUtils.isEmpty(result)){
								JsonObject jo = JsonUtility.parse(result);	
								cities=JsonUtility.fromJson(jo.get("cities"),
										new TypeToken<String[]>() {
								});
								// With no city array, the picker shows two built-in names, and any
								// choice saves the first one, because which cannot index a null
								// array.
								listDialogUtil.showListDialog("请选择城市", cities==null?new String[]{"潍坊市","济南市"}:cities, new OnListDialogItemClickListener() {
									@Override
									public void onListDialogItemClick(int which) {										
										SharedPreferencesUtil.save(mContext, "city",
												cities==null?"潍坊市":cities[which]);
									}
								}, false);
							}
						}
					});
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		// Runs right after the request is queued, so a city is saved even if the server never
		// answers; a later pick overwrites it.
		if(TextUtils.isEmpty(SharedPreferencesUtil.get(mContext, "city"))){
			SharedPreferencesUtil.save(mContext, "city",
					"潍坊市");
		}
	}
	@Override
	protected void initData() {
		if (((MainActivity) mContext).getCurrentVisibleFragment()==0) {
			showLoadingDialog();  //第一次加载时显示dialog	
		} 
		// Loading is asynchronous, so setting the client right after loadUrl still catches this
		// first page's finish callback.
		wv_paihang.loadUrl(HclzApplication.getData().get("paihang_url"));	
		wv_paihang.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every followed link inside this WebView instead of handing it to another
				// app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished load, so each one also stops a running swipe spinner.
				dissmissDialog();
				if (mSwipe != null && mSwipe.isRefreshing())
					mSwipe.setRefreshing(false);
			}
		});
	}

	@Override
	protected void setViewData() {
	}

	@Override
	protected void setListener() {
		mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (((MainActivity) mContext).getCurrentVisibleFragment() == 0)
					showLoadingDialog();
				wv_paihang.reload();
			}
		});
	}
	private void dissmissDialog() {
		currentTime = System.currentTimeMillis();
		// Example: a page that finishes 1200 ms after startTime gets a 3500 - 1200 = 2300 ms
		// delay, so the dialog stays up about 3.5 s. After 3000 ms, or on the refresh path, it
		// closes at once and the flag is cleared.
		if (currentTime - startTime > 3000|| SanmiConfig.isPaihangNeedRefresh ==true) {
			mHandler.sendEmptyMessage(8888);
			SanmiConfig.isPaihangNeedRefresh = false;
		} else {
			long delayedTime = 3500 - (currentTime - startTime);
			mHandler.sendEmptyMessageDelayed(8888, delayedTime);
		}

	}

	private void showLoadingDialog() {
		
		WaitingDialogControll.showLoadingDialog(mContext);

		// On the refresh path, 8888 is also posted after 20 s, so the dialog closes even if no
		// page finish arrives.
		if (SanmiConfig.isPaihangNeedRefresh) {
			mHandler.sendEmptyMessageDelayed(8888, 20000);
		} else {
			startTime = System.currentTimeMillis();
			// 7777 after one second plays the animation, but only when SanmiConfig.isFirstLoad is
			// set.
			mHandler.sendEmptyMessageDelayed(7777, 1000);
		}
	}

	// 7777: start the loading animation; 8888: dismiss the loading dialog and ask for a city if none is saved
	WeakHandler mHandler = new WeakHandler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 7777:				
				if (SanmiConfig.isFirstLoad)
					WaitingDialogControll.playAnim();
				break;
			case 8888:
				WaitingDialogControll.dismissLoadingDialog();
				// showCitiesDialog saves a default city, so later 8888 messages skip the picker.
				if(TextUtils.isEmpty(SharedPreferencesUtil.get(mContext, "city"))){
					showCitiesDialog();
				}
				break;
			default:
				break;
			}
			return true;
		}

	});
}
