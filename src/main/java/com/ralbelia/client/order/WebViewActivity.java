/*
 * Hosts a single WebView. initInstance turns on JavaScript before initData sets the title and
 * loads the page from the launching Intent's extras.
 */
package com.ralbelia.client.order;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbelia.client.R;
import com.ralbelia.client.base.ui.BaseActivity;

/**
 * 网页: 标题取 "title", 加载 "web_url"
 */
public class WebViewActivity extends BaseActivity {

	private WebView wvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_activity_webview);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		wvContent = (WebView) findViewById(R.id.order_wv_content);
	}

	@Override
	protected void initInstance() {
		wvContent.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed in the page load inside this view instead of
		// being handed to another app.
		wvContent.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initData() {
		setCommonTitle(mIntent.getStringExtra("title"));
		wvContent.loadUrl(mIntent.getStringExtra("web_url"));
	}

	@Override
	protected void initListener() {
	}
}
