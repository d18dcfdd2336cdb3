/*
 * Shows the home page as a web page loaded from the server's base URL with the branch number, with
 * pull-to-refresh, a search box and a message icon. Links stay in the WebView only for pages under
 * the app's asset folder or on the same scheme, host and port as the base URL; other links open
 * ExternalLinkingActivity. The page calls back through a JavaScript object named jsObj to open
 * native screens or to ask for a reload, which goes through the handler because bridge calls
 * arrive on a background thread. Load errors replace the page with a bundled offline page.
 */
package com.bradavia.yh.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.activity.ExternalLinkingActivity;
import com.bradavia.yh.activity.FirstSpecialOfferActivity;
import com.bradavia.yh.activity.GetCouponsActivity;
import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.activity.IntegralExchangeActivity;
import com.bradavia.yh.activity.MessageActivity;
import com.bradavia.yh.activity.MoreThanOne;
import com.bradavia.yh.activity.SearchGoodsActivity;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.MyWebView;

/**
 * 首页
 */
public class FragmentHome extends Fragment implements View.OnClickListener{

	private MyWebView webView;
	private String url ;
	private RelativeLayout shouyejindu;
	private SwipeRefreshLayout swipe;
	/**
	 * Message 0 hides and 1 shows the progress layout shouyejindu, guarded against arrival before
	 * onCreateView sets it; message 3 reloads the home page.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (shouyejindu != null) {
						shouyejindu.setVisibility(View.GONE);
					}
					break;
				case 1:
					if (shouyejindu != null) {
						shouyejindu.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					// Clearing history first keeps back navigation in the WebView from returning
					// to pages shown before the reload.
					webView.clearHistory();
					webView.loadUrl(url);
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_all, null);
		ImageView iv_kehu = (ImageView) v.findViewById(R.id.iv_kehu);

		if (!"2".equals("14")) {
			iv_kehu.setVisibility(View.INVISIBLE);
		}

		ImageView iv_message = (ImageView) v.findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);
		TextView tv_searchGoods = (TextView) v.findViewById(R.id.tv_searchGoods);
		tv_searchGoods.setOnClickListener(this);
		// Built once per view creation and reused by every reload, so a new default branch takes
		// effect only when the view is created again.
		url = Constant.getBaseUrl() + "/supplyapp/index.html?branchNo=" + Constant.getBranch().getDefaultYHBranchInfo();
		shouyejindu = (RelativeLayout) v.findViewById(R.id.shouyejindu);
		webView = (MyWebView)v.findViewById(R.id.webview);

		swipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		//添加刷新控件监听器
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.clearHistory();
				webView.loadUrl(url);
				swipe.setRefreshing(false);
			}
		});
		// 设置下拉时的颜色变化，会循环显示设置的颜色
		swipe.setColorSchemeColors(Color.GREEN,Color.WHITE,Color.GREEN,Color.WHITE);

		swipe.setRefreshing(false);
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
       
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        
        //开始提供js接口
    	webView.addJavascriptInterface(new JavaScriptObject(), "jsObj");
    	
		// Must run before loadUrl so the client handles the first page's link clicks and load
		// errors.
		init();
		
	
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		
		webView.loadUrl(url);
		Log.i("haha", url);
		
		return v;
	}

	/**
	 * 初始化设置
	 */
	private void init() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAppPage(url)) {
					view.loadUrl(url);
				} else if (url != null) {
					Intent intent = new Intent(getActivity(), ExternalLinkingActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("haha", "错误码：" + errorCode);
				// The offline page is an asset URL, so isAppPage keeps its links inside the
				// WebView.
				webView.loadUrl("file:///android_asset/html/no_wifi.html");
			}

		});
	}

	/**
	 * 判断链接是否属于本应用的页面（与首页同一服务器或应用内资源）
	 */
	private boolean isAppPage(String target) {
		if (target == null) {
			return false;
		}
		if (target.startsWith("file:///android_asset/")) {
			return true;
		}
		Uri base = Uri.parse(Constant.getBaseUrl());
		Uri uri = Uri.parse(target);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getPort() == uri.getPort();
	}
	
	/**
	 * 自定义JavaScriptObject
	 *
	 */
	class JavaScriptObject {
		/**
		 * 注意:此方法一定要添加@JavascriptInterface注解,否则调用该方法时会失败
		 */
		@JavascriptInterface
		public void toActivity(int type, String data) {
			// Type 1 picks coupons, points exchange or first special offer for data "1", "2" or
			// "3" and ignores other data; types 2 and 3 pass data as itemNo, type 7 as url; any
			// other type does nothing.
			Log.i("haha", type +"---"+data);
			
			Intent intent;
			switch (type) {
			case 1:		//1券类
					if ("1".equals(data)) {
						intent = new Intent(getActivity(), GetCouponsActivity.class);
						startActivity(intent);
					} else if ("2".equals(data)) {
						Tools.setOpenActivity(getActivity(), IntegralExchangeActivity.class);
					} else if ("3".equals(data)) {
						Tools.setOpenActivity(getActivity(), FirstSpecialOfferActivity.class);
					}

				break;
			case 2:		//优惠商品详情
					intent = new Intent(getActivity(), GoodsDetail.class);
					intent.putExtra("itemNo", data);
					startActivity(intent);
				break;
			case 3:		//促销
					intent = new Intent(getActivity(), MoreThanOne.class);
					intent.putExtra("itemNo", data);
					startActivity(intent);
				break;
			case 7:		//外链
					intent = new Intent(getActivity(), ExternalLinkingActivity.class);
					intent.putExtra("url", data);
					startActivity(intent);
				break;
			}
		}
		
		/**
		 * 注意:此方法一定要添加@JavascriptInterface注解,否则调用该方法时会失败
		 */
		@JavascriptInterface
		public void refresh() {
			// Called on the bridge thread, so it posts message 3 instead of touching the WebView
			// directly.
			Log.i("haha", "刷新");
			handler.sendEmptyMessage(3);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// clearCache(true) also removes cached files on disk.
		webView.clearCache(true);
		webView.clearHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_searchGoods:
			Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_message:
			//跳转 "消息界面"	
			Intent intent1 = new Intent(getActivity(), MessageActivity.class);
			startActivity(intent1);
			break;

		}
		
	}
}
