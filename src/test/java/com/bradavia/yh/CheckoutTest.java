/*
 * Tests that take a cart to NewPay_Activity, choose a pay way, place the order and then check the
 * screens that follow and the server's saved order. checkout(cart, 0) reaches the pay screen and
 * next() follows to the activity it starts. order() and balance() read the server side, so each
 * test can compare what was shown with what was saved. amount() turns a shown price text into a
 * number for those comparisons. Stored value, cash on delivery, WeChat, Alipay and YeePay each
 * have a test, and the last test changes vouchers and coupons.
 */
package com.bradavia.yh;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bradavia.yh.activity.B2BOrderActivity;
import com.bradavia.yh.activity.ChoseCouponsActivity;
import com.bradavia.yh.activity.ExchangeGoodsActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.NewPay_Activity;
import com.bradavia.yh.activity.OrderOkActivity;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.activity.YeePayActivity;
import com.bradavia.yh.entity.Master;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout (NewPay_Activity) with each pay way, the order placed (OrderOkActivity) and the YeePay page. */
public class CheckoutTest extends CartAppTest {

	@Test
	public void storedValueOrderIsSavedAndSpendsTheBalance() throws Exception {
		TestActivity cart = openCart().get();
		search(cart, NOODLES, 3);
		NewPay_Activity pay = checkout(cart, 0);
		// The balance is read before paying so its drop can be compared with the payable.
		double before = balance();
		((EditText) pay.findViewById(R.id.et_memo)).setText("下午送货");
		pay.findViewById(R.id.ll_stored).performClick();
		// The payable is read after choosing stored value, because the pay way changes what is
		// owed.
		double payable = amount(text(pay, R.id.total_moneny));
		pay.findViewById(R.id.click_agent_order).performClick();

		OrderOkActivity ok = next(pay, OrderOkActivity.class);
		assertEquals("支付成功", text(ok, R.id.tv_isPayOK));
		String sheetNo = text(ok, R.id.tv_orderNo).replace("订单号: ", "");
		JsonObject order = order(sheetNo);
		// Pay way 2 takes the whole payable from the balance, while sheetAmt keeps the goods' 3 ×
		// 50.0 = 150.0.
		assertEquals("2", order.get("payWay").getAsString());
		assertEquals(payable, order.get("czPayAmt").getAsDouble(), 0.001);
		assertEquals(150.0, order.get("sheetAmt").getAsDouble(), 0.001);
		assertEquals("下午送货", order.get("memo").getAsString());
		assertEquals(before - payable, balance(), 0.001);
		// A placed order takes its goods out of the cart.
		assertNull(inCart(NOODLES));

		ok.findViewById(R.id.btn_checkOrder).performClick();
		Intent detail = started(ok, B2BOrderActivity.class);
		assertEquals(sheetNo, ((Master) detail.getSerializableExtra("master")).getOrderNo());
		// the order's page: its discount (the coupon chosen by default) once, and the goods as placed
		B2BOrderActivity shown = Robolectric.buildActivity(B2BOrderActivity.class, detail).setup().get();
		ListView lines = (ListView) shown.findViewById(R.id.lv_goods);
		// The order detail loads later, so the test waits for exactly one goods line.
		waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
		// The order page shows the coupon's 10.0 off once, and the line's "x3箱" gives the three
		// boxes.
		assertEquals("-¥10.0", text(shown, R.id.tv_youhuiPrice));
		View line = lines.getAdapter().getView(0, null, lines);
		assertEquals("统一老坛酸菜面", text(line, R.id.tv_goodsName));
		assertEquals("x3箱", text(line, R.id.tv_count));
	}

	@Test
	public void payWayAndBalanceAreCheckedAndCashOnDeliveryTakesNoDiscountButTheBalance() throws Exception {
		TestActivity cart = openCart().get();
		search(cart, COOKIES, 9);
		NewPay_Activity pay = checkout(cart, 0);
		// Nine cookies are 9 × 66.0 = 594.0; with the default discounts the payable starts below
		// that.
		assertTrue(amount(text(pay, R.id.total_moneny)) < 594);

		pay.findViewById(R.id.click_agent_order).performClick();
		// Placing the order before a pay way is chosen only shows a dialog.
		assertEquals("请选择支付方式", dialogText());
		pay.findViewById(R.id.ll_stored).performClick();
		// The balance cannot cover this order, so stored value is refused with a toast.
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.ll_arrival).performClick();
		// Cash on delivery takes no coupon, so the payable returns to the full 594.0 and the
		// no-coupon notice appears.
		assertEquals("¥594.0", text(pay, R.id.total_moneny));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_noSupportCoupon).getVisibility());
		// the balance pays a part, the rest is paid on delivery
		double before = balance();
		pay.findViewById(R.id.ll_useStored).performClick();
		// Using the balance takes all of it off: for example, a balance of 100.0 would leave 494.0
		// to pay on delivery.
		assertEquals(594 - before, amount(text(pay, R.id.total_moneny)), 0.001);
		pay.findViewById(R.id.click_agent_order).performClick();
		OrderOkActivity ok = next(pay, OrderOkActivity.class);
		assertEquals("货到付款", text(ok, R.id.tv_isPayOK));
		JsonObject order = order(text(ok, R.id.tv_orderNo).replace("订单号: ", ""));
		// Pay way 4 splits into czPayAmt from the balance and codPayAmt for the rest, which
		// together make 594.0. No coupon amount is kept and the balance ends at 0.
		assertEquals("4", order.get("payWay").getAsString());
		assertEquals(before, order.get("czPayAmt").getAsDouble(), 0.001);
		assertEquals(594 - before, order.get("codPayAmt").getAsDouble(), 0.001);
		assertEquals(0.0, order.get("couponsAmt").getAsDouble(), 0.001);
		assertEquals(0.0, balance(), 0.001);
		// 9 boxes and the gift that the settlement gives from 500 on
		assertEquals(10, order.get("itemQty").getAsInt());
	}

	@Test
	public void aBuyGiftPromotionAndTheVouchersReachTheOrder() throws Exception {
		TestActivity cart = openCart().get();
		search(cart, WATER, 4);
		NewPay_Activity pay = checkout(cart, 0);
		// 8 boxes, 2 of them by voucher, reach the water's buy-5-get-1 promotion that the goods detail
		// shows: one Sprite at no charge
		ListView lines = (ListView) pay.findViewById(R.id.comfirm_goods);
		// gift stays null unless some line carries the Sprite's item number; if several do, the
		// last one wins.
		View gift = null;
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			View row = lines.getAdapter().getView(i, null, lines);
			gift = "6901000000028".equals(text(row, R.id.tv_itemNo)) ? row : gift;
		}
		assertEquals("1", text(gift, R.id.tv_count));
		assertEquals("¥0.0", text(gift, R.id.tv_price));
		// Stored value covers this order, so placing it goes straight to the placed screen.
		pay.findViewById(R.id.ll_stored).performClick();
		pay.findViewById(R.id.click_agent_order).performClick();
		OrderOkActivity ok = next(pay, OrderOkActivity.class);
		// 6 paid, 2 by the vouchers taken by default (sent with their flow number) and the gift
		JsonObject order = order(text(ok, R.id.tv_orderNo).replace("订单号: ", ""));
		// 6 + 2 + 1 = 9.
		assertEquals(9, order.get("itemQty").getAsInt());
		// its lines as placed: the paid waters, the gift and the waters by voucher
		assertEquals(3, order.getAsJsonArray("details").size());
	}

	/** Checks out two noodles from the cart with the online pay way of that view chosen. */
	private NewPay_Activity twoNoodlesPaidBy(int way) throws ReflectiveOperationException {
		TestActivity cart = openCart().get();
		// Two noodles are 2 × 50.0 = 100.0 before discounts.
		search(cart, NOODLES, 2);
		NewPay_Activity pay = checkout(cart, 0);
		pay.findViewById(way).performClick();
		return pay;
	}

	@Test
	public void weChatOrderIsLeftUnpaid() throws Exception {
		NewPay_Activity pay = twoNoodlesPaidBy(R.id.ll_weixin);
		double payable = amount(text(pay, R.id.total_moneny));
		pay.findViewById(R.id.click_agent_order).performClick();

		OrderOkActivity ok = next(pay, OrderOkActivity.class);
		// With no WeChat app present, the order is still submitted but stays unpaid. It is saved
		// with onlinePayway WX, acctFlag 0 and the full payable as onlinePayAmt.
		assertEquals("订单已提交，没有安装微信", ShadowToast.getTextOfLatestToast());
		assertEquals("未支付", text(ok, R.id.tv_isPayOK));
		JsonObject order = order(text(ok, R.id.tv_orderNo).replace("订单号: ", ""));
		assertEquals("WX", order.get("onlinePayway").getAsString());
		assertEquals("0", order.get("acctFlag").getAsString());
		assertEquals(payable, order.get("onlinePayAmt").getAsDouble(), 0.001);
	}

	@Test
	public void aliPayOrderIsLeftUnpaid() throws Exception {
		NewPay_Activity pay = twoNoodlesPaidBy(R.id.ll_alipay);
		pay.findViewById(R.id.click_agent_order).performClick();

		OrderOkActivity ok = next(pay, OrderOkActivity.class);
		// The Alipay order is saved as ZFB and left unpaid.
		assertEquals("订单已保存，支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("未支付", text(ok, R.id.tv_isPayOK));
		assertEquals("ZFB", order(text(ok, R.id.tv_orderNo).replace("订单号: ", "")).get("onlinePayway").getAsString());
	}

	@Test
	public void yeePayPageLeadsToTheOrderOrHome() throws Exception {
		NewPay_Activity pay = twoNoodlesPaidBy(R.id.ll_yeepay);
		pay.findViewById(R.id.click_agent_order).performClick();

		// YeePay opens its own page instead of the placed screen, and the sheet number comes in
		// its intent.
		YeePayActivity yeePay = next(pay, YeePayActivity.class);
		String sheetNo = yeePay.getIntent().getStringExtra("sheetNo");
		WebView page = (WebView) yeePay.findViewById(R.id.wv);
		// The web view loads its page later, so the test waits for a URL and then checks that the
		// URL names this order.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/yeepay/pay.html?orderNo=" + sheetNo));

		// the page's buttons call the app through jsObj
		Object js = shadowOf(page).getJavascriptInterface("jsObj");
		// toActivity is looked up by reflection on the bridge object and made accessible, so the
		// test can invoke it whatever the class's visibility.
		Method toActivity = js.getClass().getMethod("toActivity", boolean.class);
		toActivity.setAccessible(true);
		// false opens this order's detail, with YEE as its online pay way; true goes to the main
		// screen.
		toActivity.invoke(js, false);
		Master master = (Master) started(yeePay, B2BOrderActivity.class).getSerializableExtra("master");
		assertEquals(sheetNo, master.getOrderNo());
		assertEquals("YEE", master.getOnlinePayway());
		toActivity.invoke(js, true);
		started(yeePay, MainActivity.class);
	}

	@Test
	public void vouchersAndAChosenCouponChangeThePayable() throws Exception {
		TestActivity cart = openCart().get();
		search(cart, WATER, 2);
		search(cart, COOKIES, 4);
		NewPay_Activity pay = checkout(cart, 0);
		// 2 of the 4 waters are paid by voucher: 312 less the 300-coupon (30) and the 300-reduction (20)
		assertEquals("2", text(pay, R.id.tv_exchangeCount));
		// Before discounts, 312.0 is the cookies' 4 × 66.0 = 264.0 plus the two paid waters at
		// 24.0 each.
		assertEquals(262.0, amount(text(pay, R.id.total_moneny)), 0.001);

		pay.findViewById(R.id.ll_toExchange).performClick();
		Intent toExchange = started(pay, ExchangeGoodsActivity.class);
		ExchangeGoodsActivity exchange = Robolectric.buildActivity(ExchangeGoodsActivity.class, toExchange).setup().get();
		View row = ((ListView) exchange.findViewById(R.id.lv_exchangeGoods)).getChildAt(0);
		// Two minus taps on the first voucher row drop the vouchers used from 2 to 0.
		row.findViewById(R.id.tv_jian).performClick();
		row.findViewById(R.id.tv_jian).performClick();
		exchange.findViewById(R.id.tv_back).performClick();
		// The exchange screen's result is handed back to the pay screen by hand, and the app's
		// threads finish before the new payable is read.
		shadowOf(pay).receiveResult(toExchange, shadowOf(exchange).getResultCode(), shadowOf(exchange).getResultIntent());
		finishAppThreads();
		assertEquals("0", text(pay, R.id.tv_exchangeCount));
		assertEquals(310.0, amount(text(pay, R.id.total_moneny)), 0.001);

		// WeChat is chosen before the coupon list is opened.
		pay.findViewById(R.id.ll_weixin).performClick();
		pay.findViewById(R.id.ll_seeCoupon).performClick();
		Intent toCoupons = started(pay, ChoseCouponsActivity.class);
		ChoseCouponsActivity coupons = Robolectric.buildActivity(ChoseCouponsActivity.class, toCoupons).setup().get();
		finishAppThreads();
		ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
		int last = list.getAdapter().getCount() - 1;
		// The last coupon in the list is picked with an item click on its row.
		list.performItemClick(list.getChildAt(last), last, last);
		shadowOf(pay).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		idle();
		// The chosen coupon's number shows on the pay screen.
		assertEquals("CP20240501002", text(pay, R.id.coupons_no));
		// a new coupon asks for the pay way again
		pay.findViewById(R.id.click_agent_order).performClick();
		assertEquals("请选择支付方式", dialogText());
	}
}
