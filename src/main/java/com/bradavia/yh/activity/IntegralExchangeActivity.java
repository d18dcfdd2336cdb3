/*
 * Shows a web page of hot-sale goods in an embedded WebView and lets that page drive the native
 * screen. initData builds the page address from the base URL plus branch and login values, and
 * installs the WebViewClient. formatContent and the pull-to-refresh listener both load that
 * address, so url must be built before either runs. The page calls the jsObj bridge, whose methods
 * only post message codes to handler, and handler then reloads the page or toggles the jindu
 * progress overlay on the main thread.
 */
package com.bradavia.yh.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bradavia.yh.R;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.view.MyWebView;

/***
 * 热销商品
 * 
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class IntegralExchangeActivity extends BaseActivity  {

	private MyWebView webView;
	private RelativeLayout jindu;
	private SwipeRefreshLayout swipe;
	protected String url;

	/**
	 * Code 0 clears history and reloads from url, 1 shows the progress overlay, 2 hides it; other
	 * codes are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				webView.clearHistory();
				webView.loadUrl(url);
				break;

			case 1:
				jindu.setVisibility(View.VISIBLE);
				break;

			case 2:
				jindu.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void setView() {
		setContentView(R.layout.coupons_activity);
		if ("1".equals("14")) {
			setTitleText("云币商城");
		} else {
			setTitleText("积分商城");
		}
		setOnback(this);
	}

	@Override
	protected void initView() {
		webView = (MyWebView) findViewById(R.id.webview);
		jindu = (RelativeLayout) findViewById(R.id.jindu);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.clearHistory();
				webView.loadUrl(url);
				// The spinner is hidden as soon as the load starts, not when it finishes.
				swipe.setRefreshing(false);
			}
		});
		swipe.setColorSchemeColors(Color.GREEN, Color.WHITE, Color.GREEN, Color.WHITE);
		swipe.setRefreshing(false);

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Zero alpha makes the WebView background transparent.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// The page reaches JavaScriptObject as window.jsObj.
		webView.addJavascriptInterface(new JavaScriptObject(), "jsObj");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	protected void initData() {

		url = Constant.getBaseUrl() + "/supplyapp/hot_pv.html?" + "branchNo=" + Constant.getBranch().getBranchNo()
				+ "&defaultYHBranchInfo=" + Constant.getBranch().getDefaultYHBranchInfo() + "&username="
				+ Constant.getAdmin().getUsername() + "&token=" + Constant.getAdmin().getToken();

		// Logs only the page path, without the query values.
		Log.i("haha", Constant.getBaseUrl() + "/supplyapp/hot_pv.html");
		/**
		 * 重写加载返回
		 */
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("haha", "错误码：" + errorCode);
				// Replaces the failed page with a bundled offline page.
				webView.loadUrl("file:///android_asset/html/no_wifi.html");
			}

		});
	}

	@Override
	protected void formatContent() {
		webView.loadUrl(url);
	}

	/**
	 * Bridge methods run on a WebView thread rather than the main thread, so each one only posts a
	 * code to handler instead of touching views.
	 */
	class JavaScriptObject {
		@JavascriptInterface
		public void refresh() {
			Log.i("haha", "刷新");
			handler.sendEmptyMessage(0);
		}

		@JavascriptInterface
		public void show() {
			handler.sendEmptyMessage(1);
		}

		@JavascriptInterface
		public void dismiss() {
			handler.sendEmptyMessage(2);
		}
	}

}
