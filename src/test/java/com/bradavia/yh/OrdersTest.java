/*
 * Robolectric tests that log in to the app against a stub server, drive the order screens by
 * clicking their views, and check list rows, texts, toasts and the intents each tap starts. The
 * static helpers read list contents straight from the adapters, and ShopToolsTest imports them
 * too. `tab` switches the main screen and finds the fragment it shows, while `adapter`, `rows` and
 * `column` let a test count and read rows without relying on what the list has laid out. One test
 * stops the shared `server` and starts a new one in its place, so the tests after it still have a
 * running server.
 */
package com.bradavia.yh;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.activity.B2BOrderActivity;
import com.bradavia.yh.activity.B2BReceiveActivity;
import com.bradavia.yh.activity.BuyIndentActivity;
import com.bradavia.yh.activity.DaishouhuoActivity;
import com.bradavia.yh.activity.IndentActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.ReturnOrderActivity;
import com.bradavia.yh.activity.WxGoodsManagerActivity;
import com.bradavia.yh.entity.CustomerOrder;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.fragment.FragmentAll;
import com.bradavia.yh.fragment.FragmentReceive;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** D1 to D5: the order hub, purchase orders and their detail, retail orders and returns (shop 000102). */
public class OrdersTest extends AppTest {

	/** Taps a main tab and returns the view of the fragment it shows. */
	static View tab(MainActivity main, int tabId, Class<? extends Fragment> type) {
		// The tab switch is let run before the fragment manager is searched; the first fragment of
		// the requested type is the one returned.
		main.findViewById(tabId).performClick();
		idle();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		// Failing here with the type's name gives a clearer message than a null view would give at
		// the caller.
		throw new AssertionError(type + " not shown");
	}

	/**
	 * A ListView with header or footer views returns a HeaderViewListAdapter whose count includes
	 * them. Unwrapping it leaves only the data rows, so three orders plus a footer count as 3, not
	 * 4.
	 */
	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(ListView list) {
		// A list whose adapter is not yet set counts as empty, so a `waitFor` condition keeps
		// polling instead of throwing before the data arrives.
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	static String text(View parent, int id) {
		// Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
		// the parent has no view with that id.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The texts of one view id in each row of the list. */
	static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			// `getView` with a null convertView builds a fresh row from the adapter's data for
			// each position, so the column does not depend on which rows the list has laid out.
			out.add(text(adapter(list).getView(i, null, list), id));
		}
		return out;
	}

	private static <T extends Activity> T open(Class<T> type, String key, String value) {
		// `setup()` takes the activity through create, start and resume, so its views and first
		// loads exist when it is returned. The intent carries just the one string extra, such as
		// the list title.
		return Robolectric.buildActivity(type, new Intent().putExtra(key, value)).setup().get();
	}

	@Test
	public void orderHubShowsSalesmanNoticeAndBadgesAndOpensScreens() {
		MainActivity main = login("13800000002", "yh2024ok");
		// The hub's badges are read from stored orders, so a list screen is opened and its single
		// row awaited before the hub tab is shown.
		ListView returns = open(BuyIndentActivity.class, "title", "退货单").findViewById(R.id.lv_buyIndent);
		waitFor(() -> rows(returns) == 1); // the orders are kept on the device once a list was seen
		View all = tab(main, R.id.ll_all, FragmentAll.class);
		// The salesman block only turns visible once its data has come back, so the name check
		// waits for it.
		waitFor(() -> all.findViewById(R.id.ll_ywy).getVisibility() == View.VISIBLE);
		assertEquals("李明", text(all, R.id.tv_name));
		// Each `getDrawable` call returns a new Drawable, so the unread icon is matched by
		// ConstantState, which drawables loaded from the same resource share.
		Drawable.ConstantState unread = main.getDrawable(R.drawable.message_yes).getConstantState();
		waitFor(() -> unread.equals(((ImageView) all.findViewById(R.id.iv_message)).getDrawable().getConstantState()));
		GridView purchase = all.findViewById(R.id.lingshou_girdview);
		// Grid cell 9 is the one that opens the 退货单 list, so its badge of 1 matches the single
		// return row seen above.
		waitFor(() -> "1".equals(text(purchase.getAdapter().getView(9, null, purchase), R.id.order_number)));
		assertEquals("1", text(purchase.getAdapter().getView(4, null, purchase), R.id.order_number));

		// A null view is passed because the grid's listener acts on the position alone.
		purchase.performItemClick(null, 9, 9);
		assertEquals("退货单", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
		GridView retail = all.findViewById(R.id.caigou_girdview);
		retail.performItemClick(null, 8, 8);
		assertEquals(WxGoodsManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Cell 6 starts no screen and only shows a toast.
		retail.performItemClick(null, 6, 6);
		assertEquals("功能正在完善", ShadowToast.getTextOfLatestToast());
		all.findViewById(R.id.tv_seeOrder).performClick();
		assertEquals("业务员推荐", shadowOf(main).getNextStartedActivity().getStringExtra("title"));

		all.findViewById(R.id.ll_tel).performClick();
		// The number is only dialed after the dialog's confirm button is tapped. That produces an
		// ACTION_DIAL intent with a tel: URI, which opens the dialer without placing the call.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void purchaseOrdersSyncAndSearchByNumber() {
		MainActivity main = login("13800000002", "yh2024ok");
		View all = tab(main, R.id.ll_all, FragmentAll.class);
		((GridView) all.findViewById(R.id.lingshou_girdview)).performItemClick(null, 5, 5);
		BuyIndentActivity list = next(main, BuyIndentActivity.class);
		ListView lv = list.findViewById(R.id.lv_buyIndent);
		waitFor(() -> rows(lv) == 1);
		assertEquals("YH202405110004", column(lv, R.id.tv_orderNo).get(0));
		// The list shows one order while five masters are stored, so the sync saves every order
		// and the screen then filters by its title.
		assertEquals(5, DataSupport.findAll(Master.class).size());

		EditText search = list.findViewById(R.id.ta_sousuo);
		// A lower-case prefix still keeps the one row, so the number search ignores case.
		search.setText("yh2024051100");
		idle();
		assertEquals(1, rows(lv));
		// No shown order contains "0005", so the empty state replaces the list rather than leaving
		// an empty list visible.
		search.setText("0005");
		idle();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_noOrder).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void purchaseOrderListsFollowTheirTitles() {
		login("13800000002", "yh2024ok");
		// Each title maps to exactly one order; 待收货 and 业务员推荐 show the same one.
		String[][] lists = { { "待付款", "YH202405100003" }, { "待收货", "YH202405110004" }, { "已完成", "YH202405070002" },
				{ "已取消", "YH202405120005" }, { "退货单", "YH202405130006" }, { "业务员推荐", "YH202405110004" } };
		for (String[] l : lists) {
			BuyIndentActivity list = open(BuyIndentActivity.class, "title", l[0]);
			ListView lv = list.findViewById(R.id.lv_buyIndent);
			waitFor(() -> rows(lv) > 0);
			// The title is passed as the assertion message, so a failure names the list that went
			// wrong.
			assertEquals(l[0], List.of(l[1]), column(lv, R.id.tv_orderNo));
		}
	}

	@Test
	public void emptyOrderListOffersARetry() {
		// This account has no purchase orders, so the list comes back empty and the retry text is
		// shown.
		login("13800000003", "nb888888");
		BuyIndentActivity list = open(BuyIndentActivity.class, "title", "待付款");
		View retry = list.findViewById(R.id.tv_noOrder);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		retry.performClick();
		// The spinner shows at once on the tap and is gone once the second, equally empty load has
		// finished.
		assertEquals(View.VISIBLE, list.findViewById(R.id.prog).getVisibility());
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.prog).getVisibility());
	}

	@Test
	public void orderRowOpensItsDetailWithLinesAndTrack() {
		login("13800000002", "yh2024ok");
		BuyIndentActivity list = open(BuyIndentActivity.class, "title", "待付款");
		ListView lv = list.findViewById(R.id.lv_buyIndent);
		waitFor(() -> rows(lv) == 1);
		adapter(lv).getView(0, null, lv).performClick();
		// A 待付款 row opens the order screen, while a 已完成 row below opens the receive screen, so the
		// detail screen chosen follows the order's state.
		B2BOrderActivity order = next(list, B2BOrderActivity.class);
		ListView goods = order.findViewById(R.id.lv_goods);
		waitFor(() -> rows(goods) == 2);
		// `text` takes a View, so the activity's decor view is passed to search the whole screen.
		assertEquals("待付款", text(order.getWindow().getDecorView(), R.id.tv_indentState));
		assertEquals("¥100.0", text(order.getWindow().getDecorView(), R.id.tv_payMoney));
		assertEquals(List.of("x2箱", "x1箱"), column(goods, R.id.tv_count));
		// A pending order's track holds only its submission step; the completed order below shows
		// three steps.
		assertEquals(List.of("订单提交成功"), column(order.findViewById(R.id.lv_orderState), R.id.tb_tijiaosuccess));

		BuyIndentActivity done = open(BuyIndentActivity.class, "title", "已完成");
		ListView doneList = done.findViewById(R.id.lv_buyIndent);
		waitFor(() -> rows(doneList) == 1);
		adapter(doneList).getView(0, null, doneList).performClick();
		B2BReceiveActivity receive = next(done, B2BReceiveActivity.class);
		ListView lines = receive.findViewById(R.id.lv_goods);
		waitFor(() -> rows(lines) == 2);
		assertEquals(List.of("实收1箱", "实收1箱"), column(lines, R.id.tv_arrival));
		assertEquals(3, rows(receive.findViewById(R.id.lv_orderState)));
	}

	@Test
	public void retailOrdersTabSearchesAndOpensAnOrder() {
		MainActivity main = login("13800000002", "yh2024ok");
		View receive = tab(main, R.id.ll_receive, FragmentReceive.class);
		ListView lv = receive.findViewById(R.id.online_listview);
		waitFor(() -> rows(lv) == 3);
		assertEquals(List.of("WX202405110004", "WX202405100003", "WX202405090005"), column(lv, R.id.tv_orderNo));
		EditText search = receive.findViewById(R.id.et_name_sousuo);
		// No `idle()` is needed here: the tab filters its list as soon as the text changes.
		search.setText("WX20240510");
		assertEquals(List.of("WX202405100003"), column(lv, R.id.tv_orderNo));
		search.setText("888");
		assertEquals(0, rows(lv));
		search.setText("");
		// Clearing the box restores all three orders.
		assertEquals(3, rows(lv));

		// None of the three order numbers contains "137", yet row 1 is still WX202405100003, so
		// this search also matches a field other than the order number.
		search.setText("137");
		adapter(lv).getView(1, null, lv).performClick();
		IndentActivity indent = next(main, IndentActivity.class);
		assertEquals("WX202405100003", text(indent.getWindow().getDecorView(), R.id.tv_orderNo));
		assertEquals(List.of("x2", "x1"), column(indent.findViewById(R.id.lv_goods), R.id.tv_count));
		ListView pays = indent.findViewById(R.id.payfor_water);
		assertEquals(List.of("微信支付"), column(pays, R.id.pay_money));
		assertEquals(List.of("￥12"), column(pays, R.id.pay_name));
	}

	@Test
	public void retailOrderListsByState() {
		MainActivity main = login("13800000002", "yh2024ok");
		View all = tab(main, R.id.ll_all, FragmentAll.class);
		((GridView) all.findViewById(R.id.caigou_girdview)).performItemClick(null, 1, 1);
		String[][] lists = { { "待取货", "WX202405110004" }, { "待送货", "WX202405100003" }, { "送货中", "WX202405090005" },
				{ "已完成", "WX202405080006" }, { "已取消", "WX202405070007" } };
		for (String[] l : lists) {
			// The first list is the screen the grid tap started; each later one is built with its
			// own title.
			DaishouhuoActivity list = l[0].equals("待取货") ? next(main, DaishouhuoActivity.class)
					: open(DaishouhuoActivity.class, "title", l[0]);
			ListView lv = list.findViewById(R.id.lv_daishouhuo);
			waitFor(() -> rows(lv) > 0);
			assertEquals(l[0], List.of(l[1]), column(lv, R.id.tv_orderNo));
		}
		// All five retail orders end up stored on the device once every state's list has been
		// loaded.
		assertEquals(5, DataSupport.findAll(CustomerOrder.class).size());
	}

	@Test
	public void returnOrdersListNewestFirstAndSearch() {
		login("13800000002", "yh2024ok");
		// The return list takes no extra and loads without being started from another screen.
		ReturnOrderActivity returns = Robolectric.buildActivity(ReturnOrderActivity.class).setup().get();
		ListView lv = returns.findViewById(R.id.lv_buyIndent);
		waitFor(() -> rows(lv) == 2);
		// The two returns are listed newest first.
		assertEquals(List.of("TH202405150001", "TH202405090002"), column(lv, R.id.tv_sheetNo));
		assertEquals(List.of("退货申请中", "退货完成"), column(lv, R.id.tv_state));
		((EditText) returns.findViewById(R.id.ta_sousuo)).setText("th20240509");
		idle();
		assertEquals(List.of("TH202405090002"), column(lv, R.id.tv_sheetNo));
		((EditText) returns.findViewById(R.id.ta_sousuo)).setText("TH2023");
		idle();
		assertEquals(View.VISIBLE, returns.findViewById(R.id.tv_noOrder).getVisibility());

		// With the network down the load fails: its spinner stops and the retry is offered.
		server.stop();
		ReturnOrderActivity down = Robolectric.buildActivity(ReturnOrderActivity.class).setup().get();
		waitFor(() -> "网络链接失败".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		server = StubServer.start(0);
		// After the failure the spinner is hidden and the empty state, which serves as the retry,
		// is shown.
		assertEquals(View.GONE, down.findViewById(R.id.prog).getVisibility());
		assertEquals(View.VISIBLE, down.findViewById(R.id.tv_noOrder).getVisibility());
	}
}
