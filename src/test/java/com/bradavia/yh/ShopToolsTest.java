/*
 * Tests the shop tools reached from the retail grid and other screens. These are the WeChat shop's
 * goods being put on and taken off sale, cash bill reconciliation, the two month-by-month screens
 * with their year stepping, and the bluetooth device picker returning a chosen address. List rows
 * are read with the helpers imported from OrdersTest, and `fromRetailGrid` logs in and taps a grid
 * cell to reach most screens. Two tests stop the shared stub server and start a new one, one of
 * them after changing the server's goods data.
 */
package com.bradavia.yh;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.activity.AccountCheckingActivity;
import com.bradavia.yh.activity.BluetoothActivity;
import com.bradavia.yh.activity.EvaluationActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.ReportActivity;
import com.bradavia.yh.activity.WxGoodsManagerActivity;
import com.bradavia.yh.fragment.FragmentAll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import stubserver.StubServer;

import static com.bradavia.yh.OrdersTest.adapter;
import static com.bradavia.yh.OrdersTest.column;
import static com.bradavia.yh.OrdersTest.rows;
import static com.bradavia.yh.OrdersTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D6 to D9: WeChat shop goods, cash reconciliation, the month screens and the bluetooth picker. */
public class ShopToolsTest extends AppTest {

	/**
	 * Reads a TextView from the whole activity, where the OrdersTest helper takes a parent View.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a cell of the retail grid on the 全部功能 tab. */
	private <T extends Activity> T fromRetailGrid(int position, Class<T> type) {
		// Logs in afresh each time, so every caller starts from a new main screen.
		MainActivity main = login("13800000002", "yh2024ok");
		View all = tab(main, R.id.ll_all, FragmentAll.class);
		((GridView) all.findViewById(R.id.caigou_girdview)).performItemClick(null, position, position);
		return next(main, type);
	}

	private static void tapRowButton(ListView list, int row, int id) {
		adapter(list).getView(row, null, list).findViewById(id).performClick();
	}

	@Test
	public void wxShopGoodsGoOnAndOffShelf() {
		WxGoodsManagerActivity wx = fromRetailGrid(8, WxGoodsManagerActivity.class);
		ListView left = wx.findViewById(R.id.lv_saleState_left);
		ListView right = wx.findViewById(R.id.lv_saleState_right);
		// Waits for both the six categories and an on-sale count of 1, since they arrive from
		// separate loads.
		waitFor(() -> rows(left) == 6 && "1".equals(text(wx, R.id.tv_onsale_number)));
		assertEquals(List.of("雪碧"), column(right, R.id.tv_goodsName));
		assertEquals(List.of("上架"), column(right, R.id.tv_sale_state));

		// In the list first shown, tapping a row's state button publishes that goods item. The
		// on-sale count rises to 2 and the list, now empty, shows its no-goods text.
		tapRowButton(right, 0, R.id.tv_sale_state);
		waitFor(() -> "2".equals(text(wx, R.id.tv_onsale_number)));
		assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, wx.findViewById(R.id.tv_noGoods).getVisibility());

		// Switching to the on-sale view lists both goods now on sale.
		wx.findViewById(R.id.ll_saleing).performClick();
		assertEquals(List.of("可口可乐", "雪碧"), column(right, R.id.tv_goodsName));
		// Taking the first row off sale removes it from this view and brings the count back to 1.
		tapRowButton(right, 0, R.id.tv_sale_state);
		waitFor(() -> "1".equals(text(wx, R.id.tv_onsale_number)));
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("雪碧"), column(right, R.id.tv_goodsName));

		// Category 2 holds one goods item that is not on sale.
		left.performItemClick(null, 2, 2);
		waitFor(() -> List.of("康师傅红烧牛肉面").equals(column(right, R.id.tv_goodsName)));
		assertEquals("1", text(wx, R.id.tv_unsale_number));

		// The network drops: no goods stay on the shelf list; back on line, a pull shows them again.
		server.stop();
		left.performItemClick(null, 2, 2);
		waitFor(() -> ShadowToast.getTextOfLatestToast().equals(wx.getString(R.string.visit_http_fail)));
		server = StubServer.start(0);
		assertEquals(0, rows(right));
		login("13800000002", "yh2024ok");
		// The pull-to-refresh gesture is made by hand: a down event at y 10, moves in 50-pixel
		// steps to 400, then an up event, all stamped with the same time. That is enough drag for
		// the list to reload.
		long t = SystemClock.uptimeMillis();
		right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 400; y += 50) {
			right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> List.of("康师傅红烧牛肉面").equals(column(right, R.id.tv_goodsName)));
	}

	@Test
	public void wxShopWithNoGoodsPublishedShowsNone() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		View all = tab(main, R.id.ll_all, FragmentAll.class);
		// The goods table is edited while holding the server store's lock, so the server does not
		// read it mid-change.
		synchronized (GoodsTest.serverStore()) {
			// Sets every goods item's pubStatus to "1" before the WeChat screen loads.
			GoodsTest.serverTable("goods").forEach(g -> g.getAsJsonObject().addProperty("pubStatus", "1"));
		}
		((GridView) all.findViewById(R.id.caigou_girdview)).performItemClick(null, 8, 8);
		try {
			WxGoodsManagerActivity wx = next(main, WxGoodsManagerActivity.class);
			waitFor(() -> wx.findViewById(R.id.newProg).getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, wx.findViewById(R.id.tv_noGoods).getVisibility());
		} finally {
			server.stop();
			server = StubServer.start(0);
		}
	}

	@Test
	public void cashBillsAreReconciled() {
		AccountCheckingActivity bills = fromRetailGrid(10, AccountCheckingActivity.class);
		ListView list = bills.findViewById(R.id.xlv_bill);
		// The first bill state shows one bill, and its total reads 120.5.
		waitFor(() -> rows(list) == 1);
		assertEquals("120.5", text(bills, R.id.tv_money));
		assertEquals(List.of("待结算"), column(list, R.id.tv_billState));

		// The arrows step through the bill states. Left from 待结算 gives 已结算, and two steps right
		// from there give 未对账.
		bills.findViewById(R.id.iv_left).performClick();
		assertEquals("已结算", text(bills, R.id.tv_billState));
		bills.findViewById(R.id.iv_right).performClick();
		bills.findViewById(R.id.iv_right).performClick();
		assertEquals("未对账", text(bills, R.id.tv_billState));
		assertEquals("133.5", text(bills, R.id.tv_money));

		View settle = bills.findViewById(R.id.tv_account_settle);
		settle.performClick();
		assertEquals("请选择结算的单号！", ShadowToast.getTextOfLatestToast());
		// A row is selected by its list position before settling.
		list.performItemClick(null, 2, 2);
		settle.performClick();
		// After a successful settle, the settled bill leaves the list.
		waitFor(() -> "对账成功！".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 1);
		assertEquals(List.of("JS202405140001"), column(list, R.id.tv_billNo));
		// The selection does not survive the settle, so a second tap asks again for a bill.
		settle.performClick();
		assertEquals("请选择结算的单号！", ShadowToast.getTextOfLatestToast());

		bills.findViewById(R.id.iv_right).performClick();
		// One more step right shows a state listing two bills.
		assertEquals(List.of("JS202405140002", "JS202405130001"), column(list, R.id.tv_billNo));
	}

	@Test
	public void monthScreensSelectAMonthAndStepTheYear() {
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
		// Each row holds, for one screen, the month list, the year text, and the year down and
		// year up buttons, so both screens run through the same checks.
		int[][] ids = { { R.id.lv_achievements, R.id.tv_year, R.id.iv_jian, R.id.iv_jia },
				{ R.id.lv_evaluation, R.id.tv_haoping_year, R.id.iv_pingjiajian, R.id.iv_pingjiajia } };
		Activity[] screens = { report, evaluation };
		for (int i = 0; i < 2; i++) {
			Activity a = screens[i];
			ListView months = a.findViewById(ids[i][0]);
			assertEquals(12, rows(months));
			months.performItemClick(null, 3, 3);
			TextView april = adapter(months).getView(3, null, months).findViewById(R.id.tv_date);
			assertEquals("四月", april.getText().toString());
			// The chosen month's text turns opaque white, 0xffffffff in ARGB.
			assertEquals(0xffffffff, april.getCurrentTextColor());
			a.findViewById(ids[i][2]).performClick();
			idle();
			assertEquals("2015", text(a, ids[i][1]));
			a.findViewById(ids[i][3]).performClick();
			a.findViewById(ids[i][3]).performClick();
			idle();
			// One step down and two steps up end only one year above where the step down left it,
			// so the up button stops at a limit.
			assertEquals("2016", text(a, ids[i][1]));
		}
	}

	@Test
	public void bluetoothListsDevicesAndReturnsTheChosenAddress() {
		// The location and bluetooth permissions are granted first so the screen can list and scan
		// devices.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("打印机");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(printer));
		BluetoothActivity bt = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		ListView paired = bt.findViewById(R.id.lv_matching);
		// Each paired device is listed as its name and address on two lines.
		assertEquals("打印机\n00:11:22:33:44:55", paired.getAdapter().getItem(0));

		// The scan tap starts discovery. The found and finished broadcasts are then sent by hand,
		// as no real discovery runs.
		bt.findViewById(R.id.btn_scan).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothDevice scale = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(scale).setName("电子秤");
		bt.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
		bt.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		// When discovery finishes, the button goes back to its 扫描 text.
		assertEquals("扫描", text(bt, R.id.btn_scan));
		ListView nearby = bt.findViewById(R.id.lv_nearby);
		nearby.performItemClick(nearby.getAdapter().getView(0, null, nearby), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(bt).getResultCode());
		// Tapping a nearby device ends the screen with RESULT_OK and the device's address as the
		// result extra.
		assertEquals("66:77:88:99:AA:BB", shadowOf(bt).getResultIntent().getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS));
	}
}
