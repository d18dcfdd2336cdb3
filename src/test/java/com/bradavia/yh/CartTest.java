/*
 * Robolectric tests that drive the cart screens through clicks, searches and popups, then check
 * the shown texts, the started intents, the LitePal table and the shared Constant.buyGoodss list.
 * Most tests open the cart with openCart() and fill it with search(). They call idle() or
 * waitFor() so that posted work finishes before anything is read. The prices fit together: one
 * noodles is 50.0, one cookies 66.0, one milk 55.0 and one yogurt 9.5, so every group total below
 * can be traced by hand.
 */
package com.bradavia.yh;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.NewPay_Activity;
import com.bradavia.yh.activity.ShoppingCar;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.utils.Constant;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import cn.hugo.android.scanner.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (TestActivity) and the cart by order (ShoppingCar). */
public class CartTest extends CartAppTest {

	@Test
	public void searchFillsTheCartAndAGroupGoesToCheckout() {
		// The controller is kept so the test can pause the activity later and check what it saves.
		ActivityController<TestActivity> controller = openCart();
		TestActivity cart = controller.get();
		search(cart, NOODLES, 1);
		search(cart, COOKIES, 2);
		View normal = card(cart, 0);
		// Both goods fall in the normal group: 50.0 for one noodles plus 2 × 66.0 for the cookies
		// gives 182.0, and the count 3 is 1 + 2.
		assertEquals("¥182.0", text(normal, R.id.tv_rection_monery));
		assertEquals("3", text(normal, R.id.tv_rection_count));

		// untick the noodles, then select all again
		ListView rows = (ListView) normal.findViewById(R.id.lv_rection_item);
		// Unticking the first row takes its 50.0 out and leaves 132.0 for the cookies; the
		// select-all box puts it back.
		rows.getChildAt(0).findViewById(R.id.ll_selector).performClick();
		assertEquals("¥132.0", text(normal, R.id.tv_rection_monery));
		normal.findViewById(R.id.cb_rectionPay_all).performClick();
		assertEquals("¥182.0", text(normal, R.id.tv_rection_monery));

		// settle popup: the normal group's row goes on, through the limit and stock checks, to checkout
		cart.findViewById(R.id.ll_agentOrder_bottom).performClick();
		// The settle popup shows asynchronously, so queued work must run before its window can be
		// read.
		idle();
		ListView payRows = (ListView) topWindow(cart).findViewById(R.id.lv_pay);
		assertEquals("3", text(payRows.getChildAt(0), R.id.tv_payCount));
		// 182.0 is above the normal group's minimum of 100, so tapping the group's row gets past
		// the checks and starts checkout.
		payRows.getChildAt(0).performClick();
		Intent checkout = started(cart, NewPay_Activity.class);
		assertEquals("YH", checkout.getStringExtra("transNo"));
		assertEquals(0, checkout.getIntExtra("stockType", -1));
		assertEquals("182.0", checkout.getStringExtra("countM"));
		assertEquals(2, ((List<?>) checkout.getSerializableExtra("goodses")).size());

		// leaving the cart saves it
		controller.pause();
		// The table holds one row per goods, not per box: the two cookies share one row.
		assertEquals(2, DataSupport.findAll(BuyGoods.class).size());
	}

	@Test
	public void belowTheMinimumOrShortOfStockTheCartStops() {
		TestActivity cart = openCart().get();
		search(cart, NOODLES, 1);
		// One noodles is 50.0, below the normal group's minimum of 100, so paying that group stops
		// with a toast.
		card(cart, 0).findViewById(R.id.ll_rectionPay).performClick();
		assertEquals("常温商品总价没有达到起订价", ShadowToast.getTextOfLatestToast());

		search(cart, MILK, 4);
		search(cart, YOGURT, 1);
		View cold = card(cart, 1);
		// The cold group is 4 × 55.0 milk plus 9.5 yogurt, which gives 229.5. That is above its
		// 200 minimum, so this time the stop comes from stock.
		assertEquals("¥229.5", text(cold, R.id.tv_rection_monery));
		cold.findViewById(R.id.ll_rectionPay).performClick();
		// The stock answer arrives later, so the test polls until the dialog has text.
		waitFor(() -> dialogText() != null);
		assertEquals("蒙牛原味酸奶 库存不足，您最多可购买: 0.0", dialogText());
		// The short goods is cut to the most allowed, here 0, while the milk keeps its 4 and no
		// checkout starts.
		assertEquals(0, inCart(YOGURT).getBuyCount());
		assertEquals(4, inCart(MILK).getBuyCount());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void collectMoreBringsBackTheRunningMainScreenOnItsPurchaseTab() throws PackageManager.NameNotFoundException {
		MainActivity main = login("13800000002", "yh2024ok");
		// The cart is built with an intent from the logged-in main screen, so the collect-more tap
		// has a main screen to return to.
		TestActivity cart = Robolectric.buildActivity(TestActivity.class, new Intent(main, TestActivity.class)).setup().get();
		idle();
		search(cart, NOODLES, 1);
		card(cart, 0).findViewById(R.id.tv_rection_collect).performClick();
		Intent back = started(cart, MainActivity.class);
		// Collect more both starts MainActivity and finishes the cart.
		assertTrue(cart.isFinishing());
		// the system hands the intent to the running main screen, as its launch mode says
		ActivityInfo info = cart.getPackageManager().getActivityInfo(back.getComponent(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		// The started intent is only recorded, so the test delivers it to the existing main
		// screen's onNewIntent. The blue label and the visible product panel then show the
		// purchase tab chosen.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
		assertEquals(main.getResources().getColor(R.color.blue_text), ((TextView) main.findViewById(R.id.tv_buy)).getCurrentTextColor());
		assertEquals(View.VISIBLE, main.findViewById(R.id.all_products).getVisibility());
	}

	@Test
	public void cartCallsScansAndClears() {
		TestActivity cart = openCart().get();
		search(cart, NOODLES, 1);

		card(cart, 0).findViewById(R.id.tv_rection_phone).performClick();
		// The phone tap opens a dialog with the group's number.
		assertEquals("0571-88000001", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tel));

		// the scanner's answer is searched like a typed item number
		shadowOf(cart.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		cart.findViewById(R.id.saomiao).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The result extra carries the cookies' item number, and the search popup that follows
		// shows the cookies' name.
		shadowOf(cart).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", COOKIES));
		idle();
		assertEquals("奥利奥夹心饼干", text(topWindow(cart), R.id.tv_goods_name));
		topWindow(cart).findViewById(R.id.tv_cancel).performClick();
		idle();

		cart.findViewById(R.id.tv_cleanCar).performClick();
		assertEquals("确定清空购物车", dialogText());
		// Confirming with the right button clears the screen, the shared list and the saved table
		// together, as the three asserts check.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_right).performClick();
		idle();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_data_no).getVisibility());
		assertTrue(Constant.buyGoodss.isEmpty());
		assertTrue(DataSupport.findAll(BuyGoods.class).isEmpty());
	}

	@Test
	public void aSpecialFromThePurchaseTabShowsItsPromotionSubtotalInTheSearchPopup() {
		MainActivity main = login("13800000002", "yh2024ok");
		main.findViewById(R.id.ll_buy).performClick();
		idle();
		ListView goods = (ListView) main.findViewById(R.id.store_list_right);
		shadowOf(goods).populateItems();
		// The list's rows only exist after populateItems; then the Sprite's plus button can be
		// tapped.
		shadowOf(goods).findItemContainingText("雪碧").findViewById(R.id.tv_jia).performClick();
		TestActivity cart = Robolectric.buildActivity(TestActivity.class, new Intent(main, TestActivity.class)).setup().get();
		idle();
		((EditText) cart.findViewById(R.id.et_content)).setText("6901000000028");
		// The same item number is searched in the cart; the subtotal equal to the unit price 33.0
		// means a count of 1.
		cart.findViewById(R.id.tv_search).performClick();
		idle();
		// 雪碧 is on special at 33.0 instead of 37.5.
		assertEquals("33.0", text(topWindow(cart), R.id.tv_goods_price));
		assertEquals("33.0", text(topWindow(cart), R.id.tv_subtotal));
	}

	@Test
	public void aRowBoundToOtherGoodsShowsItsOwnBadgeAndCount() {
		TestActivity cart = openCart().get();
		search(cart, NOODLES, 1);
		search(cart, "6901000000028", 1); // 雪碧, on its daily special
		ListView rows = (ListView) card(cart, 0).findViewById(R.id.lv_rection_item);
		View noodles = rows.getChildAt(0);
		View sprite = rows.getChildAt(1);
		// At first only the Sprite, which is on special, shows the promotion badge.
		assertEquals(View.VISIBLE, sprite.findViewById(R.id.iv_promotion).getVisibility());
		noodles.findViewById(R.id.number_jian).performClick();
		// each row's view bound to the other goods, as the list does with the views it recycles
		rows.getAdapter().getView(1, noodles, rows);
		assertEquals(View.VISIBLE, noodles.findViewById(R.id.number_jian).getVisibility());
		rows.getAdapter().getView(0, sprite, rows);
		assertEquals(View.GONE, sprite.findViewById(R.id.iv_promotion).getVisibility());

		// the cart by order
		ListView goods = (ListView) Robolectric.buildActivity(ShoppingCar.class).setup().get().findViewById(R.id.lv_goods);
		idle();
		rows = (ListView) goods.getChildAt(0).findViewById(R.id.lv_rection_item);
		// The Sprite's view is rebound to position 0, the noodles.
		rows.getAdapter().getView(0, sprite = rows.getChildAt(1), rows);
		assertEquals(View.GONE, sprite.findViewById(R.id.iv_promotion).getVisibility());
	}

	@Test
	public void shoppingCarListsTheCartByOrder() {
		TestActivity cart = openCart().get();
		search(cart, NOODLES, 1);
		search(cart, MILK, 4);
		ShoppingCar car = Robolectric.buildActivity(ShoppingCar.class).setup().get();
		idle();
		ListView orders = (ListView) car.findViewById(R.id.lv_goods);
		View normal = orders.getChildAt(0);
		// With one noodles, the normal group shows 50.0 against its minimum of 100. In the cold
		// group, four milks make 4 × 55.0 = 220.0.
		assertEquals("杭州配送中心", text(normal, R.id.tv_rection_platform));
		assertEquals("100", text(normal, R.id.tv_rection_minmonery));
		assertEquals("¥50.0", text(normal, R.id.tv_rection_monery));
		View cold = orders.getChildAt(1);
		assertEquals("200", text(cold, R.id.tv_rection_minmonery));
		assertEquals("4", text(cold, R.id.tv_rection_count));
		assertEquals("¥220.0", text(cold, R.id.tv_rection_monery));
	}
}
