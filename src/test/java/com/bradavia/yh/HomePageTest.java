/*
 * Tests the home page's web view and its script bridge, the coupons page and the external page
 * against the stub server. Bridge calls and WebViewClient callbacks are made by hand, and each
 * resulting start or loaded URL is checked. For error handling, each page falls back to a bundled
 * no-network page and reloads its own URL on a pull or a bridge refresh. Reflection reaches the
 * refresh listener and the bridge's methods, and get reads served pages over HTTP to check their
 * contents.
 */
package com.bradavia.yh;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavia.yh.activity.CouponActivity;
import com.bradavia.yh.activity.ExternalLinkingActivity;
import com.bradavia.yh.activity.FirstSpecialOfferActivity;
import com.bradavia.yh.activity.GetCouponsActivity;
import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.activity.IntegralExchangeActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.MessageActivity;
import com.bradavia.yh.activity.MoreThanOne;
import com.bradavia.yh.activity.SearchGoodsActivity;
import com.bradavia.yh.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2 the home page, B5 the coupons page and B11 the external page. */
public class HomePageTest extends GoodsTest {

	/** Pulls the page down as the user would, through the refresh listener the screen set. */
	private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
		// Reads the refresh listener the screen set on the layout and calls it directly, in place
		// of a swipe gesture.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	private static String get(String url) throws java.io.IOException {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			// Reads the whole reply body as UTF-8 text, so a test can check what the page would
			// show.
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Calls a method of the page's jsObj as its script would. */
	private static void pageCalls(ShadowWebView page, String method) throws ReflectiveOperationException {
		Object jsObj = page.getJavascriptInterface("jsObj");
		// getMethod finds only a public method of that name with no arguments; setAccessible lets
		// the call go through even if the bridge's class is not public.
		java.lang.reflect.Method m = jsObj.getClass().getMethod(method);
		m.setAccessible(true);
		m.invoke(jsObj);
	}

	@Test
	public void homePageOpensTheScreensItsBridgeAndLinksName() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		WebView web = (WebView) main.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(web);
		String home = Constant.getBaseUrl() + "/supplyapp/index.html?branchNo=YH001";
		assertEquals(home, page.getLastLoadedUrl());
		// The served home page must contain a type-3 call with comma-separated item numbers, the
		// form the bridge takes.
		assertTrue(get(home).contains("jsObj.toActivity(3,'6901000000028,6901000000035')"));

		// Type 1 picks a promotion screen by its data, 1 to 3; type 2 opens a goods detail, type 3
		// a list of several goods, type 7 the external page, each passing its data on as an extra.
		homePageCalls(main, 1, "1");
		started(main, GetCouponsActivity.class);
		homePageCalls(main, 1, "2");
		started(main, IntegralExchangeActivity.class);
		homePageCalls(main, 1, "3");
		started(main, FirstSpecialOfferActivity.class);
		homePageCalls(main, 2, "6901000000035");
		assertEquals("6901000000035", started(main, GoodsDetail.class).getStringExtra("itemNo"));
		homePageCalls(main, 3, "6901000000042,6901000000035");
		assertEquals("6901000000042,6901000000035", started(main, MoreThanOne.class).getStringExtra("itemNo"));
		homePageCalls(main, 7, "http://example.org/news.html");
		assertEquals("http://example.org/news.html", started(main, ExternalLinkingActivity.class).getStringExtra("url"));

		// Links on the home page's server stay in place, others open the external page.
		WebViewClient client = page.getWebViewClient();
		// A link on the home page's server reloads in place, while a foreign one starts the
		// external page.
		client.shouldOverrideUrlLoading(web, Constant.getBaseUrl() + "/supplyapp/hot.html");
		assertEquals(Constant.getBaseUrl() + "/supplyapp/hot.html", page.getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "http://example.org/ad.html");
		assertEquals("http://example.org/ad.html", started(main, ExternalLinkingActivity.class).getStringExtra("url"));

		// The page swaps to the bundled no-network page, and the pull reloads the home URL rather
		// than that error page.
		client.onReceivedError(web, -2, "no network", home);
		assertEquals("file:///android_asset/html/no_wifi.html", page.getLastLoadedUrl());
		pull((SwipeRefreshLayout) main.findViewById(R.id.swipe_container));
		assertEquals(home, page.getLastLoadedUrl());

		client.onReceivedError(web, -2, "no network", home);
		// The bridge's own refresh also reloads the home URL; idle first runs the queued
		// main-thread work.
		pageCalls(page, "refresh");
		idle();
		assertEquals(home, page.getLastLoadedUrl());

		click(main, R.id.tv_searchGoods);
		started(main, SearchGoodsActivity.class);
		click(main, R.id.iv_message);
		started(main, MessageActivity.class);
	}

	@Test
	public void couponsPageIsTheCentresPageForThisShop() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		homePageCalls(main, 1, "1");
		Intent intent = started(main, GetCouponsActivity.class);
		GetCouponsActivity coupons = Robolectric.buildActivity(GetCouponsActivity.class, intent).setup().get();
		assertEquals("领取优惠券", text(coupons, R.id.tv_title));
		ShadowWebView page = shadowOf((WebView) coupons.findViewById(R.id.webview));
		// The URL joins the shop's branch number, the default centre branch, the user and the
		// token.
		String url = Constant.getBaseUrl() + "/supplyapp/coupons.html?branchNo=000102&defaultYHBranchInfo=YH001&username=13800000002&token="
				+ Constant.getAdmin().getToken();
		assertEquals(url, page.getLastLoadedUrl());
		// What the page shows: the centre's coupons, each to take once.
		String shown = get(url);
		assertTrue(shown.contains("¥10.0 满100.0元可用"));
		assertTrue(shown.contains("¥5.0 无门槛"));
		// Adding take with a coupon code has the server mark it taken, and the reply shows that
		// coupon as taken.
		assertTrue(get(url + "&take=Q20240501002").contains("¥5.0 无门槛 有效期至2030-12-31 23:59:59 已领取"));
		// the taken coupon is the shop's own, unused
		click(main, R.id.ll_indent);
		click(main, R.id.indent_coupons);
		CouponActivity mine = next(main, CouponActivity.class);
		// The shop had 2 unused coupons before, so the taken one makes 3.
		waitFor(() -> text(mine, R.id.tv_useNo).equals("未使用(3)"));
		page.getWebViewClient().onReceivedError(null, -2, "no network", url);
		assertEquals("file:///android_asset/html/no_wifi.html", page.getLastLoadedUrl());
		pageCalls(page, "refresh");
		idle();
		assertEquals(url, page.getLastLoadedUrl());
	}

	@Test
	public void externalPageLoadsItsLinkAndRefreshes() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		homePageCalls(main, 7, "http://example.org/news.html");
		Intent intent = started(main, ExternalLinkingActivity.class);
		ExternalLinkingActivity external = Robolectric.buildActivity(ExternalLinkingActivity.class, intent).setup().get();
		WebView web = (WebView) external.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://example.org/news.html", page.getLastLoadedUrl());
		// Unlike on the home page, any link loads in place here.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/more.html");
		assertEquals("http://example.org/more.html", page.getLastLoadedUrl());
		page.getWebViewClient().onReceivedError(web, -2, "no network", "http://example.org/more.html");
		assertEquals("file:///android_asset/html/no_wifi.html", page.getLastLoadedUrl());
		// The pull reloads the link the screen was opened with, not the last one followed.
		pull((SwipeRefreshLayout) external.findViewById(R.id.swipe_container));
		assertEquals("http://example.org/news.html", page.getLastLoadedUrl());
	}
}
