/*
 * Tests the purchase tab of the main screen: moving between goods classes, adding goods to the
 * cart, watching the total, opening a goods detail, refreshing and going to checkout. Row lookup,
 * clicks and started intents come from the GoodsTest base. The direct-supply page reached from the
 * all-functions tab is checked to show its own total, which starts again at zero each time the
 * page is opened. An empty cart makes checkout show a dialog instead of starting a screen.
 */
package com.bradavia.yh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B6: the purchase tab. */
public class PurchaseTest extends GoodsTest {

	/** Taps the category strip's entry at that position. */
	static void tapStrip(RecyclerView strip, int position) {
		// Letting the loop run first gives the RecyclerView bound view holders.
		// `findViewHolderForAdapterPosition` returns null for a position that is not laid out,
		// which would make the tap throw. The second `idle()` lets the load the tap starts settle.
		idle();
		strip.findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
	}

	@Test
	public void classesGoodsCartTotalAndCheckout() {
		MainActivity main = login("13800000002", "yh2024ok");
		click(main, R.id.ll_buy);
		ListView goods = (ListView) main.findViewById(R.id.store_list_right);
		// 碳酸饮料 of 酒水饮料: the special-price goods first.
		assertEquals("雪碧", text(row(goods, "雪碧"), R.id.goods_name));
		// The goods list has footer views that its adapter counts, so they are taken off to leave
		// the two goods.
		assertEquals(2, goods.getAdapter().getCount() - goods.getFooterViewsCount());
		assertEquals("当日限购: 5", text(row(goods, "雪碧"), R.id.tv_maxSupplyQty));

		ViewGroup purchase = (ViewGroup) main.findViewById(R.id.prl_caigou);
		// The child count is taken before the tap so the temporary flying picture can be seen
		// being added and then removed.
		int views = purchase.getChildCount();
		row(goods, "可口可乐").findViewById(R.id.tv_jia).performClick();
		// A copy of the picture flies to the cart and goes.
		assertEquals(views + 1, purchase.getChildCount());
		waitFor(() -> purchase.getChildCount() == views);
		assertEquals("1", text(row(goods, "可口可乐"), R.id.tv_count));
		// One cola makes the total ¥38.0, shown with one decimal place.
		assertEquals("¥38.0", text(main, R.id.count_moneny));

		ListView children = (ListView) main.findViewById(R.id.store_list_left);
		// Position 1 of the left list is the 饮用水 class, and tapping it reloads the right list with
		// that class's goods.
		children.performItemClick(row(children, "饮用水"), 1, 1);
		idle();
		assertEquals("农夫山泉", text(row(goods, "农夫山泉"), R.id.goods_name));

		// Entry 2 of the top strip switches the parent class; its goods include one marked 补货中.
		tapStrip((RecyclerView) main.findViewById(R.id.rv_parentCls), 2);
		assertEquals("补货中", text(row(goods, "蒙牛原味酸奶"), R.id.tv_replenishing));
		assertEquals(View.VISIBLE, row(goods, "蒙牛原味酸奶").findViewById(R.id.tv_replenishing).getVisibility());
		goods.performItemClick(row(goods, "伊利纯牛奶"), 0, 0);
		assertEquals("6901000000073", started(main, GoodsDetail.class).getStringExtra("itemNo"));

		click(main, R.id.iv_refresh);
		// The refresh spinner shows at once and hides once the reload is done.
		assertEquals(View.VISIBLE, main.findViewById(R.id.jindudonghua).getVisibility());
		waitFor(() -> main.findViewById(R.id.jindudonghua).getVisibility() == View.GONE);

		// With goods in the cart, checkout starts TestActivity.
		click(main, R.id.rl_toCart);
		started(main, TestActivity.class);
	}

	@Test
	public void directSupplyFromTheAllTabShowsItsOwnTotal() {
		MainActivity main = login("13800000002", "yh2024ok");
		// the first tap, before the buy tab was ever opened, shows the direct-supply page too
		click(main, R.id.ll_all);
		GridView purchases = (GridView) main.findViewById(R.id.lingshou_girdview);
		View direct = row(purchases, "直配进货");
		// The tap passes the cell's own view and position, as a real tap would.
		purchases.performItemClick(direct, purchases.getPositionForView(direct), 0);
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.changyong_products).getVisibility());
		click(main, R.id.tv_newIndent);
		click(row((ListView) main.findViewById(R.id.store_list_right), "可口可乐"), R.id.tv_jia);
		assertEquals("¥38.0", text(main, R.id.count_moneny));
		click(main, R.id.ll_all);
		purchases.performItemClick(direct, purchases.getPositionForView(direct), 0);
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.changyong_products).getVisibility());
		// Opening the direct-supply page again resets its total to ¥0.0 even though a cola was
		// added on the previous visit.
		assertEquals("¥0.0", text(main, R.id.count_moneny));
	}

	@Test
	public void checkoutWithAnEmptyCartSaysSo() {
		MainActivity main = login("13800000002", "yh2024ok");
		click(main, R.id.ll_buy);
		// The cart is the static `Constant.buyGoodss` list, and nothing has been added in this
		// test.
		assertTrue(Constant.buyGoodss.isEmpty());
		click(main, R.id.rl_toCart);
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您还没有选择任何商品"));
	}
}
