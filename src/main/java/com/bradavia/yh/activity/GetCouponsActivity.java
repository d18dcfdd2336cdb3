package com.bradavia.yh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bradavia.yh.R;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.view.MyWebView;

/**
 * 领取优惠券：配送中心的领券网页(与积分商城同一布局)，页面通过jsObj刷新、显示和隐藏进度
 */
public class GetCouponsActivity extends BaseActivity {

	private MyWebView webView;
	private RelativeLayout jindu;
	private SwipeRefreshLayout swipe;
	private String url;

	/** 0 重新加载，1 显示进度，2 隐藏进度(页面的调用不在主线程) */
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
			}
		}
	};

	@Override
	protected void setView() {
		setContentView(R.layout.coupons_activity);
		setTitleText("领取优惠券");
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
				swipe.setRefreshing(false);
			}
		});
		swipe.setColorSchemeColors(Color.GREEN, Color.WHITE, Color.GREEN, Color.WHITE);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		webView.addJavascriptInterface(new JavaScriptObject(), "jsObj");
	}

	@Override
	protected void initData() {
		url = Constant.getBaseUrl() + "/supplyapp/coupons.html?branchNo=" + Constant.getBranch().getBranchNo()
				+ "&defaultYHBranchInfo=" + Constant.getBranch().getDefaultYHBranchInfo() + "&username="
				+ Constant.getAdmin().getUsername() + "&token=" + Constant.getAdmin().getToken();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webView.loadUrl("file:///android_asset/html/no_wifi.html");
			}
		});
	}

	@Override
	protected void formatContent() {
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.clearCache(true);
	}

	class JavaScriptObject {
		@JavascriptInterface
		public void refresh() {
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
