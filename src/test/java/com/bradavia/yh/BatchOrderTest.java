/*
 * Tests the batch-order screen the home page opens for a list of promotion item numbers: only
 * goods the server knows get a row, each row adds to the cart at its own price, and an empty
 * result ends in a dialog.
 */
package com.bradavia.yh;

import android.view.View;
import android.widget.GridView;

import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.MoreThanOne;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B9: the promotion goods the home page names, ordered together. */
public class BatchOrderTest extends GoodsTest {

	private MoreThanOne open(MainActivity main, String itemNos) throws Exception {
		// The home page is made to open the batch screen for these numbers, and the intent it
		// starts builds the screen.
		homePageCalls(main, 3, itemNos);
		return Robolectric.buildActivity(MoreThanOne.class, started(main, MoreThanOne.class)).setup().get();
	}

	@Test
	public void promotionGoodsAtTheirPricesIntoTheCart() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		waitFor(() -> !Constant.firstSpecialGoodses.isEmpty());
		MoreThanOne batch = open(main, "6901000000042,6901000000035,6900000000000");
		GridView grid = (GridView) batch.findViewById(R.id.grid);
		// The third number is unknown, so only two of three rows show.
		assertEquals(2, grid.getAdapter().getCount());
		// 康师傅 is this shop's first-order special at 39.9.
		View noodles = row(grid, "康师傅红烧牛肉面");
		assertEquals("¥39.9", text(noodles, R.id.goods_unit_price));
		click(noodles, R.id.number_jia);
		click(row(grid, "农夫山泉"), R.id.number_jia);
		// Noodles at 39.9 plus water, which steps by 2 at 24.0: 39.9 + 48.0 = 87.9, with 1 + 2 = 3
		// pieces.
		assertEquals("¥87.9", text(batch, R.id.total_moneny));
		assertEquals("3", text(batch, R.id.total_num));
		click(row(grid, "农夫山泉"), R.id.ll_toDetail);
		assertEquals("6901000000035", started(batch, com.bradavia.yh.activity.GoodsDetail.class).getStringExtra("itemNo"));
		click(batch, R.id.click_agent_order);
		started(batch, TestActivity.class);
	}

	@Test
	public void goodsOfOneNameEachGoIntoTheCart() throws Exception {
		// Holds the store's lock while a goods entry changes, as server threads read it.
		synchronized (serverStore()) {
			serverCopy("6901000000011", "6901000000012").addProperty("itemSize", "2L*6");
		}
		MainActivity main = login("13800000002", "yh2024ok");
		waitFor(() -> !Constant.firstSpecialGoodses.isEmpty());
		GridView grid = (GridView) open(main, "6901000000011,6901000000012").findViewById(R.id.grid);
		click(row(grid, "330ml*24"), R.id.number_jia);
		click(row(grid, "2L*6"), R.id.number_jia);
		// Goods of one name stay separate entries, in the order added.
		assertEquals(2, Constant.buyGoodss.size());
		assertEquals("6901000000012", Constant.buyGoodss.get(1).getItemNo());
	}

	@Test
	public void noKnownGoodsSaysSo() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		// No special goods need loading here; one idle lets login's calls run.
		idle();
		MoreThanOne batch = open(main, "6900000000000");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(shows(dialog, "没有找到活动商品"));
		click(dialog, R.id.tv_right);
		// Confirming the dialog closes the screen.
		assertTrue(batch.isFinishing());
	}
}
