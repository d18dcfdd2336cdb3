/*
 * Tests the main screen's tab switching, the goods refresh a tab switch or a time tick triggers,
 * and the cart restored at start. Refresh tests edit the server's goods under its store lock. They
 * move MainActivity.refreshTime back past the 60 s threshold, switch tabs and wait until the local
 * database holds the changes. The shared refreshTime shows when a refresh has run.
 */
package com.bradavia.yh;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.WelcomeActivity;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** B1: the main screen's tabs, the cart it restores and its goods refresh. */
public class MainTabsTest extends GoodsTest {

	private static int colour(MainActivity main, int id) {
		// The selected tab's label turns blue, so its text colour shows the selection.
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsSwitchAndRefreshStoresNewAndChangedGoods() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		int blue = main.getResources().getColor(R.color.blue_text);
		int[][] tabs = { { R.id.ll_buy, R.id.tv_buy }, { R.id.ll_receive, R.id.tv_receive },
				{ R.id.ll_indent, R.id.tv_indent }, { R.id.ll_home, R.id.tv_home } };
		for (int[] tab : tabs) {
			click(main, tab[0]);
			assertEquals(blue, colour(main, tab[1]));
		}
		click(main, R.id.ll_all);
		// Clicking ll_all leaves the home label in a colour other than the selected blue.
		assertTrue(colour(main, R.id.tv_home) != blue);

		// The supplier changes a price and adds a goods; a tab switch more than 60 s after the last
		// refresh fetches what changed since the newest local goods.
		int before = DataSupport.findAll(Goods.class).size();
		String now = Tools.getDate(System.currentTimeMillis());
		synchronized (serverStore()) {
			JsonObject sprite = serverGoods("6901000000028");
			sprite.addProperty("price", 36.0);
			sprite.addProperty("modifyDate", now);
			serverCopy("6901000000028", "6901000000110").addProperty("itemName", "芬达");
		}
		// Moving the last refresh 61 s back puts the next tab switch past the 60 s threshold.
		MainActivity.refreshTime = System.currentTimeMillis() - 61000;
		click(main, R.id.ll_home);
		waitFor(() -> localGoods("6901000000110") != null && localGoods("6901000000028").getPrice() == 36.0);
		// The price change updates the existing row, so only the added goods raises the count:
		// before + 1.
		assertEquals(before + 1, DataSupport.findAll(Goods.class).size());
	}

	@Test
	public void refreshFetchesThePageAfterAFullOne() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		finishAppThreads(); // the refresh that the main screen starts on opening
		// 1000 goods changed at once: more than a full page of 999.
		String now = Tools.getDate(System.currentTimeMillis());
		synchronized (serverStore()) {
			for (int i = 0; i < 1000; i++) {
				serverCopy("6901000000028", String.valueOf(6905000000000L + i)).addProperty("modifyDate", now);
			}
		}
		MainActivity.refreshTime = System.currentTimeMillis() - 61000;
		click(main, R.id.ll_home);
		// The copies run from 6905000000000 to 6905000000999; waiting for the last one checks the
		// refresh went on past a full page.
		waitFor(() -> localGoods("6905000000999") != null);
	}

	@Test
	public void refreshWithNothingChangedKeepsTheGoods() {
		MainActivity main = login("13800000003", "nb888888");
		int before = DataSupport.findAll(Goods.class).size();
		long last = MainActivity.refreshTime;
		View progress = main.findViewById(R.id.shouyejindu);
		MainActivity.refreshTime = System.currentTimeMillis() - 61000;
		click(main, R.id.ll_buy);
		// A finished refresh moves refreshTime forward and hides the progress view; the goods
		// count is unchanged and a stored goods is still there.
		waitFor(() -> MainActivity.refreshTime > last);
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(before, DataSupport.findAll(Goods.class).size());
		assertNotNull(localGoods("6903000000019"));
	}

	@Test
	public void timeTickAtOneMinutePastMidnightRefreshes() {
		MainActivity main = login("13800000002", "yh2024ok");
		TimeZone zone = TimeZone.getDefault();
		try {
			// The clock reads 00:01 in a zone that many minutes ahead of UTC.
			long minute = System.currentTimeMillis() / 60000 % (24 * 60);
			long ahead = ((24 * 60 + 1 - minute) % (24 * 60));
			if (ahead > 12 * 60) {
				ahead -= 24 * 60;
			}
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", ahead < 0 ? "-" : "+",
					Math.abs(ahead) / 60, Math.abs(ahead) % 60)));
			// refreshTime at 0 shows whether the tick starts a refresh; the JVM-wide default zone
			// is restored in finally.
			MainActivity.refreshTime = 0;
			main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			waitFor(() -> MainActivity.refreshTime > 0);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void cartIsRestoredWhenTheAppStartsAgain() {
		login("13800000002", "yh2024ok");
		// The saved BuyGoods row is the only cart source once memory is cleared, so the splash
		// start must rebuild one entry with count 4 from the database.
		new BuyGoods("6901000000035", 4).save();
		Constant.buyGoodss.clear();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(welcome, MainActivity.class);
		assertEquals(1, Constant.buyGoodss.size());
		assertEquals("6901000000035", Constant.buyGoodss.get(0).getItemNo());
		assertEquals(4, Constant.buyGoodss.get(0).getBuyCount());
	}
}
