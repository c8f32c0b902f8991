/*
 * Shows a web page, whose address comes from HclzApplication.getData() under the key
 * "paihang_url", in a JavaScript-enabled WebView inside a pull-to-refresh layout. A loading dialog
 * appears on the first load and on each pull. When a page finishes, the pull spinner stops and a
 * weak handler closes the dialog one second later. The WebView is paused and destroyed with the
 * activity.
 */
package com.ralbelia.client.me;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.handler.WeakHandler;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.view.WaitingDialogControll;

public class PaihangActivity extends BaseActivity {
	private WebView wv_paihang;
	private SwipeRefreshLayout mSwipe;

	/**
	 * The callback ignores the message's what and content, so any message it receives, such as the
	 * delayed empty one from dissmissDialog, closes the loading dialog.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			WaitingDialogControll.dismissLoadingDialog();
			return true;
		}
	});

	public static void startMe(Context from) {
		from.startActivity(new Intent(from, PaihangActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_paihang);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mSwipe = (SwipeRefreshLayout) findViewById(R.id.paihang_swipefresh);
		mSwipe.setColorSchemeResources(R.color.blue, R.color.yellow, R.color.cyan, R.color.red);

		wv_paihang = (WebView) findViewById(R.id.paihang_wv);
		wv_paihang.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void initInstance() {

	}

	@Override
	protected void initData() {
		WaitingDialogControll.showLoadingDialog(mContext);
		wv_paihang.loadUrl(HclzApplication.getData().get("paihang_url"));
		// Every link the page navigates to is loaded in this same WebView and marked handled, so
		// browsing stays inside the activity.
		wv_paihang.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dissmissDialog();
				// The spinner is reset only when a pull started the reload; the first load leaves
				// it alone.
				if (mSwipe != null) {
					if (mSwipe.isRefreshing()) {
						mSwipe.setRefreshing(false);
					}
				}
			}
		});
	}

	@Override
	protected void initListener() {
		mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Shows the dialog again; the onPageFinished of the reloaded page closes it and
				// stops the spinner.
				WaitingDialogControll.showLoadingDialog(mContext);
				wv_paihang.reload();
			}
		});
	}

	@Override
	public void onDestroy() {
		// WebView.onPause exists from Honeycomb on; it pauses the page before destroy releases the
		// view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && wv_paihang != null) {
			wv_paihang.onPause();
			wv_paihang.destroy();
		}
		super.onDestroy();
	}

	// Hides the loading dialog one second after the page has finished loading
	private void dissmissDialog() {
		handler.sendEmptyMessageDelayed(0, 1000L);
	}
}
