/*
 * Tests the personal centre tab and the screens it opens against the stub server. Each test logs
 * in, opens the tab, clicks a row and takes the started screen through next. Async loads are met
 * with waitFor on texts, toasts or views. Some tests act on the server directly, by a raw HTTP
 * login, by stopping and restarting it, or by editing its notices table under the store lock. The
 * bridge calls go through reflection.
 */
package com.bradavia.yh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradavia.yh.activity.B2BOrderActivity;
import com.bradavia.yh.activity.ChangePassWordActivity;
import com.bradavia.yh.activity.CollectGoodsActivity;
import com.bradavia.yh.activity.CouponActivity;
import com.bradavia.yh.activity.DetailsActivity;
import com.bradavia.yh.activity.FinishWithDrawActivity;
import com.bradavia.yh.activity.IntegralActivity;
import com.bradavia.yh.activity.IntegralExchangeActivity;
import com.bradavia.yh.activity.IntentSelfSetActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.MessageActivity;
import com.bradavia.yh.activity.ProceedsActivity;
import com.bradavia.yh.activity.SearchExchangeActivity;
import com.bradavia.yh.activity.StoredActivity;
import com.bradavia.yh.activity.VipNoActivity;
import com.bradavia.yh.activity.WithdrawActivity;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.utils.Constant;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1 to E9: the me page, stored value, withdraw, coupons, vouchers, points, messages, proceeds, member number. */
public class MeTest extends AppTest {

	/** Logs in and opens the 个人中心 tab. */
	private MainActivity me(String phone, String password) {
		MainActivity main = login(phone, password);
		// The ll_indent tab is the personal centre; idle lets its views fill before the test reads
		// them.
		main.findViewById(R.id.ll_indent).performClick();
		idle();
		return main;
	}

	private <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		// Returns what next gives for the screen of that type the click started.
		return next(from, type);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static View row(ListView lv, int position) {
		// Builds a fresh row from the adapter with no view to reuse, so clicks reach the listeners
		// the adapter sets on it.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void invoke(Object bridge, String name, Object... args) throws ReflectiveOperationException {
		// Calls each public method of that name with the given arguments; if none has the name,
		// nothing is called and no error is raised.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
	}

	@Test
	public void mePageShowsTheShopAndOpensItsRows() {
		MainActivity main = me("13800000002", "yh2024ok");
		assertEquals("阳光超市(000102)", text(main, R.id.st_name));
		assertEquals("杭州市拱墅区湖墅南路8号", text(main, R.id.st_addres));
		ImageView picture = main.findViewById(R.id.momo1);
		waitFor(() -> picture.getDrawable() != null);

		Object[][] rows = { { R.id.indent_set, IntentSelfSetActivity.class }, { R.id.rl_stored, StoredActivity.class },
				{ R.id.rl_jifen, IntegralActivity.class }, { R.id.indent_coupons, CouponActivity.class },
				{ R.id.rl_searchExchange, SearchExchangeActivity.class }, { R.id.rl_collect, CollectGoodsActivity.class },
				{ R.id.indent_messege, MessageActivity.class }, { R.id.rl_vipNo, VipNoActivity.class },
				{ R.id.indent_chagePass, ChangePassWordActivity.class } };
		for (Object[] r : rows) {
			main.findViewById((Integer) r[0]).performClick();
			// getNextStartedActivity takes each start off the queue, so each row's check sees only
			// its own start.
			assertEquals(((Class<?>) r[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// the centre's chat key is set, so the chat stand-in started and the row shows
		View chat = main.findViewById(R.id.rl_customerServices);
		assertEquals(View.VISIBLE, chat.getVisibility());
		// The chat start carries the shop's name in its clientInfo map.
		chat.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MQConversationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("阳光超市", ((Map<?, ?>) intent.getSerializableExtra("clientInfo")).get("门店名称"));

		assertEquals("0571-88000001", text(main, R.id.tv_serviceTel));
		// The call dialog repeats the service number, and its confirm starts a tel: intent for it.
		main.findViewById(R.id.indent_tel).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("0571-88000001", text(call.getWindow().getDecorView(), R.id.tv_tel));
		call.findViewById(R.id.tv_sure).performClick();
		assertEquals("tel:0571-88000001", shadowOf(main).getNextStartedActivity().getData().toString());
	}

	@Test
	public void onlineSwitchIsKeptByTheServerAndRevertsOnFailure() throws Exception {
		MainActivity main = me("13800000002", "yh2024ok");
		ToggleButton open = main.findViewById(R.id.tbtn_open);
		// The switch starts off; the server confirms the change with a toast before it shows on.
		assertFalse(open.isChecked());
		open.performClick();
		waitFor(() -> "开启在线营业成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(open.isChecked());

		// logged in on another phone: this one's token no longer counts, the switch goes back
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/app/app!userLogin.action").openConnection();
		// A raw login for the same user straight to the server; after it the app's next switch
		// request fails and the switch stays on.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("username=13800000002&password=yh2024ok".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		open.performClick();
		waitFor(() -> "关闭在线营业出错".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(open.isChecked());

		main = me("13800000002", "yh2024ok");
		// A fresh login reads the switch state from the server, still on.
		assertTrue(((ToggleButton) main.findViewById(R.id.tbtn_open)).isChecked());
	}

	@Test
	public void storedValueShowsBalanceAndPagedFlows() {
		StoredActivity stored = open(me("13800000002", "yh2024ok"), R.id.rl_stored, StoredActivity.class);
		waitFor(() -> text(stored, R.id.tv_balanceMoney).equals("500.0"));
		assertEquals("2000.0", text(stored, R.id.tv_creditMoney));
		stored.findViewById(R.id.btn_recharge).performClick();
		assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());

		DetailsActivity details = open(stored, R.id.tv_stored_detail, DetailsActivity.class);
		ListView xlv = details.findViewById(R.id.xlv_details);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) xlv.getAdapter();
		// The header view list adapter wraps the flows adapter, whose first page holds 20 rows.
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 20);
		// Position 0 is the list's header, so 1 is the newest flow and the last position is the
		// load-more footer.
		View newest = adapter.getView(1, null, xlv);
		assertEquals("订单支付", text(newest, R.id.tv_memo));
		assertEquals("-38.0", text(newest, R.id.tv_busiamt));
		View more = adapter.getView(adapter.getCount() - 1, null, xlv).findViewById(R.id.xlistview_footer_content);
		// The network drops while loading more: the next pull asks for the same page again.
		server.stop();
		more.performClick();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		server = StubServer.start(0);
		me("13800000002", "yh2024ok");
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		// The retry asks for the same second page again, which holds the remaining 3 flows: 20 + 3
		// = 23.
		assertEquals(23, adapter.getWrappedAdapter().getCount());
	}

	@Test
	public void withdrawChecksTheAmountAndAsksForThePassword() {
		Intent intent = new Intent(context(), WithdrawActivity.class).putExtra("balanceMoney", "1433.5");
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
		EditText money = withdraw.findViewById(R.id.et_money);
		View button = withdraw.findViewById(R.id.btn_withdraw);
		assertFalse(button.isEnabled());
		money.setText("2000");
		// 2000 is over the 1433.5 balance, so the button stays off and the excess warning shows.
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, withdraw.findViewById(R.id.tv_exceed).getVisibility());
		money.setText("");
		assertFalse(button.isEnabled());
		withdraw.findViewById(R.id.tv_withdrawAll).performClick();
		assertEquals("1433.5", money.getText().toString());
		money.setText("100.456");
		// Input is cut to two decimals: 100.456 becomes 100.45.
		assertEquals("100.45", money.getText().toString());
		assertTrue(button.isEnabled());

		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("¥100.45", text(dialog.getWindow().getDecorView(), R.id.tv_money));
		dialog.findViewById(R.id.tv_cancel).performClick();
		idle();
		// Cancel closes the password dialog without starting any screen.
		assertNull(shadowOf(withdraw).getNextStartedActivity());

		button.performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText("123456");
		FinishWithDrawActivity finish = next(withdraw, FinishWithDrawActivity.class);
		assertEquals("¥100.45", text(finish, R.id.tv_money));
	}

	@Test
	public void couponsByStateAndATypedCode() {
		CouponActivity coupons = open(me("13800000002", "yh2024ok"), R.id.indent_coupons, CouponActivity.class);
		// The shop's coupons by state: 2 unused, 1 used, 1 expired.
		waitFor(() -> text(coupons, R.id.tv_useNo).equals("未使用(2)"));
		assertEquals("已使用(1)", text(coupons, R.id.tv_useYes));
		assertEquals("已过期(1)", text(coupons, R.id.tv_overdue));
		ListView unused = coupons.findViewById(R.id.lv_useNo);
		assertEquals(2, unused.getAdapter().getCount());
		coupons.findViewById(R.id.ll_overdue).performClick();
		ListView overdue = coupons.findViewById(R.id.lv_overdue);
		assertEquals(View.VISIBLE, overdue.getVisibility());
		assertEquals("已过期", text(row(overdue, 0), R.id.tv_state));

		EditText code = coupons.findViewById(R.id.et_couponCode);
		for (String bad : new String[] { "NOPE", "YHQ7777", "CP20240401003" }) {
			// Clearing old toasts makes each wait see the reply to this code, not the previous
			// one.
			ShadowToast.reset();
			code.setText(bad);
			coupons.findViewById(R.id.tv_verification).performClick();
			waitFor(() -> "该优惠券不可使用".equals(ShadowToast.getTextOfLatestToast()));
			// A refused code leaves the list on the overdue tab.
			assertEquals(View.VISIBLE, overdue.getVisibility());
		}
		coupons.findViewById(R.id.ll_useNo).performClick();
		code.setText("YHQ8888");
		coupons.findViewById(R.id.tv_verification).performClick();
		// The accepted code joins the unused coupons, making 3.
		waitFor(() -> text(coupons, R.id.tv_useNo).equals("未使用(3)"));
		assertEquals("该优惠券可使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exchangeVouchersInThreeLists() {
		SearchExchangeActivity exchange = open(me("13800000002", "yh2024ok"), R.id.rl_searchExchange, SearchExchangeActivity.class);
		// One list shows the unused, used and overdue vouchers in turn, as each tab is clicked.
		waitFor(() -> text(exchange, R.id.tv_unused).equals("未使用(1)"));
		ListView lv = exchange.findViewById(R.id.lv_exchangeGoods);
		View unused = row(lv, 0);
		assertEquals("农夫山泉", text(unused, R.id.tv_goodsName));
		assertEquals("2", text(unused, R.id.tv_count));
		assertEquals("2030-12-31", text(unused, R.id.tv_date));

		exchange.findViewById(R.id.tv_used).performClick();
		View used = row(lv, 0);
		// In the used tab, tv_date holds the order number and tv_useDate the day of use.
		assertEquals("YH202405130006", text(used, R.id.tv_date));
		assertEquals("1", text(used, R.id.tv_count));
		assertEquals("2024-05-13", text(used, R.id.tv_useDate));

		exchange.findViewById(R.id.tv_overdue).performClick();
		View overdue = row(lv, 0);
		assertEquals("可口可乐", text(overdue, R.id.tv_goodsName));
		assertEquals(View.VISIBLE, overdue.findViewById(R.id.tv_overdue).getVisibility());
	}

	@Test
	public void pointsOfTheShop() {
		IntegralActivity points = open(me("13800000003", "nb888888"), R.id.rl_jifen, IntegralActivity.class);
		assertEquals("35", text(points, R.id.tv_nowIntegral));
		assertEquals("当前积分", text(points, R.id.tv_type));
	}

	@Test
	public void pointsMallPageFromTheHomePage() throws Exception {
		MainActivity main = login("13800000003", "nb888888");
		idle();
		// Type 1 with data 2 opens the points mall page.
		invoke(shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getJavascriptInterface("jsObj"), "toActivity", 1, "2");
		IntegralExchangeActivity mall = next(main, IntegralExchangeActivity.class);
		android.webkit.WebView web = mall.findViewById(R.id.webview);
		// The mall URL joins the shop's branch number, the default centre branch, the user and the
		// token.
		String url = Constant.getBaseUrl() + "/supplyapp/hot_pv.html?branchNo=000201&defaultYHBranchInfo=YH002&username=13800000003&token="
				+ Constant.getAdmin().getToken();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		Object page = shadowOf(web).getJavascriptInterface("jsObj");
		// The page's show and dismiss toggle the progress view; refresh clears the history and
		// reloads the mall URL.
		invoke(page, "show");
		idle();
		assertEquals(View.VISIBLE, mall.findViewById(R.id.jindu).getVisibility());
		invoke(page, "dismiss");
		idle();
		assertEquals(View.GONE, mall.findViewById(R.id.jindu).getVisibility());
		invoke(page, "refresh");
		idle();
		assertTrue(shadowOf(web).wasClearHistoryCalled());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void messagesAreReadOpenTheirOrderAndClear() throws Exception {
		MainActivity main = me("13800000002", "yh2024ok");
		MessageActivity messages = open(main, R.id.indent_messege, MessageActivity.class);
		ListView lv = messages.findViewById(R.id.lv_message);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		View order = row(lv, 0);
		assertEquals("订单已审核", text(order, R.id.tv_messageTitle));
		// The order message shows the unread mark until the list has been opened once.
		assertEquals(View.VISIBLE, order.findViewById(R.id.unread_view).getVisibility());

		row(lv, 1).findViewById(R.id.rl_seeDetail).performClick();
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.rl_seeDetail).performClick();
		// getNextStartedActivity takes the start off the queue, so the lambda keeps the intent in
		// this one-slot array for the checks below.
		Intent[] seen = new Intent[1];
		waitFor(() -> (seen[0] = shadowOf(messages).getNextStartedActivity()) != null);
		assertEquals(B2BOrderActivity.class.getName(), seen[0].getComponent().getClassName());
		assertEquals("YH202405110004", ((Master) seen[0].getSerializableExtra("master")).getOrderNo());

		// the list marked them read on the server; an order the server no longer has is not found, and the wait for it ends
		synchronized (GoodsTest.serverStore()) {
			// The first notice now names an order number the server does not have.
			GoodsTest.serverTable("notices").get(0).getAsJsonObject().addProperty("data", "YH209912310001");
		}
		MessageActivity again = open(main, R.id.indent_messege, MessageActivity.class);
		ListView lv2 = again.findViewById(R.id.lv_message);
		waitFor(() -> lv2.getAdapter() != null);
		assertEquals(View.GONE, row(lv2, 0).findViewById(R.id.unread_view).getVisibility());
		row(lv2, 0).findViewById(R.id.rl_seeDetail).performClick();
		// For that missing order the details click ends with its dialog closed and no screen
		// started.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		again.findViewById(R.id.tv_delete).performClick();
		// The right button confirms deleting all messages; afterwards the empty view shows and a
		// second delete only toasts.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
		waitFor(() -> "消息删除成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> again.findViewById(R.id.ll_noMessage).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.tv_delete).performClick();
		assertEquals("没有消息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void proceedsMonthsAndYears() {
		ProceedsActivity proceeds = Robolectric.buildActivity(ProceedsActivity.class).setup().get();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(year + "", text(proceeds, R.id.tv_shouyi_year));
		proceeds.findViewById(R.id.iv_shouyijia).performClick();
		// The year stops at the current one going forward, and minus goes one year back.
		assertEquals(year + "", text(proceeds, R.id.tv_shouyi_year));
		proceeds.findViewById(R.id.iv_shouyi_jian).performClick();
		assertEquals(year - 1 + "", text(proceeds, R.id.tv_shouyi_year));

		ListView lv = proceeds.findViewById(R.id.lv_proceeds);
		assertEquals(12, lv.getAdapter().getCount());
		// The row after the current month wraps with % 12, so December picks January.
		int now = Calendar.getInstance().get(Calendar.MONTH), pick = (now + 1) % 12;
		assertEquals(0xffffffff, ((TextView) row(lv, now).findViewById(R.id.tv_date)).getCurrentTextColor());
		lv.performItemClick(row(lv, pick), pick, pick);
		assertEquals(0xffffffff, ((TextView) row(lv, pick).findViewById(R.id.tv_date)).getCurrentTextColor());
		// The picked month's label turns white and the current one grey.
		assertEquals(0xff9d9d9e, ((TextView) row(lv, now).findViewById(R.id.tv_date)).getCurrentTextColor());
	}

	@Test
	public void memberNumberOfTheShop() {
		VipNoActivity vip = open(me("13800000003", "nb888888"), R.id.rl_vipNo, VipNoActivity.class);
		assertEquals("000201", text(vip, R.id.tv_vipNo));
	}
}
