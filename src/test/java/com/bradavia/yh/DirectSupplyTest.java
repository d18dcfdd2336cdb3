/*
 * Tests of the purchase tab's direct-supply panel: suppliers by class, a pull-down reload, a
 * supplier's call dialog and goods screen, and an order placed from the supplier's block of the
 * cart. suppliers() opens the panel and waits for its two suppliers, and rows() counts the data
 * rows. Server tables are edited under serverStore()'s lock before the app reloads them. The work
 * the app hands to its ThreadPoolManager pool is followed through the executor's task counts,
 * which are reached by reflection.
 */
package com.bradavia.yh;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.NewPay_Activity;
import com.bradavia.yh.activity.OrderOkActivity;
import com.bradavia.yh.activity.SupplyActivity;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.entity.Supcust;
import com.bradavia.yh.utils.ThreadPoolManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B7: the direct-supply panel of the purchase tab and a supplier's goods. */
public class DirectSupplyTest extends GoodsTest {

	/**
	 * Counts the rows with data, leaving out headers and footers, and gives 0 while no adapter is
	 * set. For example, 4 adapter items with one header and one footer give 2.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Opens the purchase tab's direct-supply panel and waits for its suppliers. */
	private static ListView suppliers(MainActivity main) {
		click(main, R.id.ll_buy);
		click(main, R.id.tv_delivery);
		assertEquals(View.VISIBLE, main.findViewById(R.id.changyong_products).getVisibility());
		ListView list = (ListView) main.findViewById(R.id.xlv_supplier);
		// The suppliers come from the server, so the panel is polled until both are listed.
		waitFor(() -> rows(list) == 2);
		return list;
	}

	@Test
	public void suppliersByClassThenASuppliersGoodsOrderedFromThatSupplier() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		ListView list = suppliers(main);
		RecyclerView classes = (RecyclerView) main.findViewById(R.id.re_parentCls);
		// The class's suppliers are parsed off the main thread; the list's adapter keeps its rows until told.
		Field field = ThreadPoolManager.class.getDeclaredField("pool");
		field.setAccessible(true);
		// The private pool field is read by reflection so the test can watch the app's executor
		// directly.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(ThreadPoolManager.getInstance());
		finishAppThreads(); // the purchase tab and its panel each ask for the suppliers
		// The task count taken after the earlier loads marks where the class tap's parse begins.
		// The loop runs main-thread tasks until the completed count passes that mark, or until 60
		// seconds pass.
		long tasks = pool.getTaskCount();
		classes.findViewHolderForAdapterPosition(2).itemView.performClick();
		long end = System.currentTimeMillis() + 60000;
		while (pool.getCompletedTaskCount() <= tasks && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		// ListView.getCount holds the count it was last told, so matching the adapter's count
		// means the adapter announced its new rows.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Class 2 has only 鲜果园; tapping class 0 brings both suppliers back.
		waitFor(() -> rows(list) == 1);
		row(list, "鲜果园");
		PurchaseTest.tapStrip(classes, 0);
		waitFor(() -> rows(list) == 2);

		// The supplier's phone, through the call dialog.
		click(row(list, "老街早点铺"), R.id.sup_tel);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(shows(dialog, "0571-86000001"));
		dialog.findViewById(R.id.tv_sure).performClick();
		// Confirming the dialog starts ACTION_DIAL with the supplier's number as a tel: URI.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0571-86000001", call.getDataString());

		list.performItemClick(row(list, "老街早点铺"), 1, 1);
		Intent intent = started(main, SupplyActivity.class);
		// The supplier is passed on as a serialized Supcust.
		assertEquals("S0001", ((Supcust) intent.getSerializableExtra("sup")).getSupcustNo());
		SupplyActivity supply = Robolectric.buildActivity(SupplyActivity.class, intent).setup().get();
		assertEquals("老街早点铺", text(supply, R.id.dianming));
		ListView goods = (ListView) supply.findViewById(R.id.sup_listV);
		// The goods list has a footer, which is subtracted so that 2 means both goods.
		waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() - goods.getFooterViewsCount() == 2);
		RecyclerView goodsClasses = (RecyclerView) supply.findViewById(R.id.rv_goodsCls);
		waitFor(() -> goodsClasses.getAdapter() != null && goodsClasses.getAdapter().getItemCount() == 3);
		PurchaseTest.tapStrip(goodsClasses, 2);
		// Class 2 of the supplier's goods holds one of them.
		assertEquals(1, goods.getAdapter().getCount() - goods.getFooterViewsCount());
		PurchaseTest.tapStrip(goodsClasses, 0);

		click(supply, R.id.rl_toCart);
		// An empty order is refused with a dialog.
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您还没有选择任何商品"));
		// At least the minimum order of 2.
		click(row(goods, "鲜肉大包"), R.id.tv_jia);
		// The first tap jumps to the minimum of 2, at 15.0 each, giving 30.0. Two more taps make
		// 4.
		assertEquals("2", text(row(goods, "鲜肉大包"), R.id.tv_count));
		assertEquals("¥30.0", text(supply, R.id.count_moneny));
		click(row(goods, "鲜肉大包"), R.id.tv_jia);
		click(row(goods, "鲜肉大包"), R.id.tv_jia);
		click(supply, R.id.rl_toCart);
		TestActivity cart = Robolectric.buildActivity(TestActivity.class, started(supply, TestActivity.class)).setup().get();
		idle();
		// Settled from the supplier's block of the cart, the order goes to that supplier (ZC).
		View block = ((ViewGroup) ((ViewGroup) cart.findViewById(R.id.ll_buycar)).getChildAt(0)).getChildAt(0);
		assertEquals("老街早点铺", text(block, R.id.tv_rection_platform));
		block.findViewById(R.id.ll_rectionPay).performClick();
		NewPay_Activity pay = next(cart, NewPay_Activity.class);
		finishAppThreads();
		// The pay screen shows the 4 buns once its threads finish.
		assertEquals("4", text(pay, R.id.tv_buyGoodsCount));
		pay.findViewById(R.id.ll_stored).performClick();
		pay.findViewById(R.id.click_agent_order).performClick();
		String sheetNo = text(next(pay, OrderOkActivity.class), R.id.tv_orderNo).replace("订单号: ", "");
		// Orders to a supplier are numbered from ZC. The server's record holds the supplier number
		// and 4 × 15.0 = 60.0.
		assertTrue(sheetNo.startsWith("ZC"));
		for (JsonElement m : serverTable("masters")) {
			if (sheetNo.equals(m.getAsJsonObject().get("orderNo").getAsString())) {
				assertEquals("S0001", m.getAsJsonObject().get("supcustNo").getAsString());
				assertEquals(60.0, m.getAsJsonObject().get("sheetAmt").getAsDouble(), 0.001);
				return;
			}
		}
		// Reaching here means no server order had that number.
		throw new AssertionError(sheetNo + " not on the server");
	}

	@Test
	public void pullingTheListDownReloadsTheChosenClass() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		ListView list = suppliers(main);
		PurchaseTest.tapStrip((RecyclerView) main.findViewById(R.id.re_parentCls), 2);
		waitFor(() -> rows(list) == 1);
		synchronized (serverStore()) {
			// The new supplier is a copy of the second with its own number and name, so it falls
			// in the same class.
			JsonObject more = serverTable("suppliers").get(1).getAsJsonObject().deepCopy();
			more.addProperty("supcustNo", "S0003");
			more.addProperty("supcustName", "四季果蔬");
			serverTable("suppliers").add(more);
		}
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 down to 400 in steps of 50, all at one time stamp, pulls the list down
		// and reloads the chosen class.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 400; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> rows(list) == 2);
		row(list, "四季果蔬");
	}

	@Test
	public void aCentreWithoutSuppliersSaysSo() {
		// This login's centre has no suppliers, so the panel shows its no-supplier text.
		MainActivity main = login("13800000003", "nb888888");
		click(main, R.id.ll_buy);
		click(main, R.id.tv_delivery);
		waitFor(() -> main.findViewById(R.id.tv_noSupplier).getVisibility() == View.VISIBLE);
	}
}
