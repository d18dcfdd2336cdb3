/*
 * Displays the web page whose address arrives in the intent extra "url", inside a WebView. The
 * page is loaded without cache, and every link keeps navigating inside the same view. Any load
 * error swaps in a bundled offline page. Pull-to-refresh clears the history and reloads the
 * original address, not the current page, and onDestroy clears the cache and history before
 * destroying the view.
 */
package com.bradavia.yh.activity;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavia.yh.R;
import com.bradavia.yh.view.MyWebView;

public class ExternalLinkingActivity extends BaseActivity {
	private MyWebView webView;
	private String url;
	/**下拉刷新的布局*/
	private SwipeRefreshLayout swipe;
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_external_linking);
	}

	@Override
	protected void initView() {
		webView = (MyWebView) findViewById(R.id.webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
 		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
 		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
  		webView.setWebViewClient(new WebViewClient() {
 			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
 				// Returning true tells the WebView the navigation was handled here, so links stay
 				// in this view instead of opening an external browser.
 				view.loadUrl(url);
 				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("haha", "错误码："+errorCode);
				// Uses the field webView rather than the callback's view, which here is the same
				// instance.
				webView.loadUrl("file:///android_asset/html/no_wifi.html");
 			}
		});
 		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
 		
 		
 		//下拉刷新
 		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
  		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	webView.clearHistory();
        		// Relies on url having been set in initData. The spinner is stopped right after
        		// the load starts, not when the load finishes.
        		webView.loadUrl(url);
        		swipe.setRefreshing(false);
           }
        });
        swipe.setColorSchemeColors(Color.GREEN, Color.WHITE, Color.GREEN, Color.WHITE);
        swipe.setRefreshing(false);
 	}
 
	@Override
	protected void initData() {
 		url = getIntent().getStringExtra("url");
		Log.i("haha", "url" + url);
		webView.loadUrl(url);
	}
 
	@Override
	protected void formatContent() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.clearCache(true);
		webView.clearHistory();
		// Called last because a destroyed WebView can no longer take the clear calls.
		webView.destroy();
	}

}
