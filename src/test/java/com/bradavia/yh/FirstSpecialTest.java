/*
 * Tests of the first-order specials screen opened from the home page. They cover which goods this
 * shop may still buy at the special price, how a grid cell rebinds, and how a spec goods takes the
 * special price. openSpecials() builds the screen from the intent the home page starts and waits
 * for its two cells. Server edits are made under serverStore()'s lock before login, so the screen
 * loads them, and the cart is read through Constant.buyGoodss.
 */
package com.bradavia.yh;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bradavia.yh.activity.FirstSpecialOfferActivity;
import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.utils.Constant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** B4: the first-order specials from the home page. */
public class FirstSpecialTest extends GoodsTest {

	/** Opens the specials as the home page's call does, once both goods are listed. */
	private static FirstSpecialOfferActivity openSpecials(MainActivity main) throws ReflectiveOperationException {
		homePageCalls(main, 1, "3");
		FirstSpecialOfferActivity specials = Robolectric.buildActivity(FirstSpecialOfferActivity.class,
				started(main, FirstSpecialOfferActivity.class)).setup().get();
		GridView grid = (GridView) specials.findViewById(R.id.gv_fso);
		// The grid fills after the server answers, so it is polled until both goods show.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		return specials;
	}

	@Test
	public void specialsThisShopMayStillHaveAtTheirPrice() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		FirstSpecialOfferActivity specials = openSpecials(main);
		assertEquals("新店首单特价", text(specials, R.id.tv_title));
		GridView grid = (GridView) specials.findViewById(R.id.gv_fso);
		View noodles = row(grid, "康师傅红烧牛肉面");
		assertEquals("可享受首单特价", text(noodles, R.id.tv_explain));
		assertEquals("¥39.9", text(noodles, R.id.tv_nowPrice));
		// The noodles are offered at 39.9 instead of 52.0.
		assertEquals("¥52.0", text(noodles, R.id.tv_oldPrice));
		// This shop has had its cola special already.
		View cola = row(grid, "可口可乐");
		assertEquals("不可享受首单特价 (已购买过)", text(cola, R.id.tv_explain));
		// Already bought, the cola is shown at its normal 38.0.
		assertEquals("¥38.0", text(cola, R.id.tv_nowPrice));

		click(specials, R.id.click_agent_order);
		// Ordering with nothing picked only shows a toast.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		click(noodles, R.id.ll_jia);
		assertEquals("1", text(noodles, R.id.tv_count));
		assertEquals("¥39.9", text(specials, R.id.total_moneny));
		assertEquals("1", text(specials, R.id.total_num));
		// The cart entry carries the special's sheet number.
		assertEquals("FS20240501002", Constant.buyGoodss.get(0).getFsPromotionSheetNo());
		click(specials, R.id.click_agent_order);
		// With goods picked, the order button leads to the cart.
		started(specials, TestActivity.class);
	}

	@Test
	public void aCellBoundToOtherGoodsShowsItsOwnQuantityControls() throws Exception {
		// The cola has run out; the noodles come without a stock limit.
		synchronized (serverStore()) {
			serverGoods("6901000000011").addProperty("_stock", 0);
			serverGoods("6901000000042").addProperty("deliveryType", "3");
		}
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		GridView grid = (GridView) openSpecials(main).findViewById(R.id.gv_fso);
		View cola = row(grid, "可口可乐");
		// Out of stock, the cola shows its replenishing mark.
		assertEquals(View.VISIBLE, cola.findViewById(R.id.tv_replenishing).getVisibility());
		// the cola's cell bound to the noodles, as the grid does with the cells it recycles
		grid.getAdapter().getView(grid.getPositionForView(row(grid, "康师傅红烧牛肉面")), cola, grid);
		// Bound to the noodles, the recycled cell must drop that mark and show the quantity
		// controls again.
		assertEquals(View.GONE, cola.findViewById(R.id.tv_replenishing).getVisibility());
		assertEquals(View.VISIBLE, cola.findViewById(R.id.ll_changeGoodsNo).getVisibility());
	}

	@Test
	public void aSpecGoodsOnItsSpecialShowsAndAddsThatPrice() throws Exception {
		// The supplier sells the noodles as one spec of a "康师傅方便面" goods.
		synchronized (serverStore()) {
			// The copy under the new item number becomes a spec-type parent, and the noodles name
			// it as their parent.
			JsonObject parent = serverCopy("6901000000042", "6901000000040");
			parent.addProperty("itemName", "康师傅方便面");
			parent.addProperty("specType", "2");
			serverGoods("6901000000042").addProperty("parentItemNo", "6901000000040");
		}
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		GridView grid = (GridView) openSpecials(main).findViewById(R.id.gv_fso);
		// One noodles goes into the cart from the grid first.
		click(row(grid, "康师傅红烧牛肉面"), R.id.ll_jia);

		GoodsDetail detail = Robolectric.buildActivity(GoodsDetail.class,
				new Intent(main, GoodsDetail.class).putExtra("itemNo", "6901000000040")).setup().get();
		click(detail, R.id.tv_jia);
		// The plus tap on a spec goods opens a dialog listing its specs.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View spec = row((ListView) dialog.findViewById(R.id.lv_specifications), "康师傅红烧牛肉面");
		assertEquals("¥39.9", text(spec, R.id.tv_price));
		click(spec, R.id.tv_jia);
		// The spec tap adds to the same cart entry, so 1 + 1 = 2, and the entry keeps the special
		// price of 39.9.
		assertEquals(2, Constant.buyGoodss.get(0).getBuyCount());
		assertEquals(39.9, Constant.buyGoodss.get(0).getPrice(), 0.001);
	}
}
