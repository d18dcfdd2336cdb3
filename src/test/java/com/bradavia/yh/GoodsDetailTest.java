/*
 * Drives the goods detail screen against the stub server. Each test logs in and opens GoodsDetail,
 * either through the purchase tab's lists or from an intent with an itemNo extra. It then clicks
 * the screen's views and checks the texts shown, the local database and the shared cart in
 * Constant.buyGoodss. Robolectric does not launch started screens, so each test builds the detail
 * activity itself from the captured or hand-made intent.
 */
package com.bradavia.yh;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.entity.CollectGoods;
import com.bradavia.yh.utils.Constant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B8: the goods detail. */
public class GoodsDetailTest extends GoodsTest {

	/** Opens the detail of a goods from the purchase tab's list, as a tap on its row does. */
	private static GoodsDetail detail(MainActivity main, String child, String name) {
		click(main, R.id.ll_buy);
		ListView children = (ListView) main.findViewById(R.id.store_list_left);
		// performItemClick needs the adapter position, which getPositionForView gives for the
		// found row view; idle then lets the right list refill with that category's goods.
		children.performItemClick(row(children, child), children.getPositionForView(row(children, child)), 0);
		idle();
		ListView goods = (ListView) main.findViewById(R.id.store_list_right);
		View row = row(goods, name);
		goods.performItemClick(row, goods.getPositionForView(row), 0);
		// started fails unless the click asked for GoodsDetail, and its intent carries the chosen
		// item; setup runs create, start and resume.
		Intent intent = started(main, GoodsDetail.class);
		return Robolectric.buildActivity(GoodsDetail.class, intent).setup().get();
	}

	@Test
	public void fieldsPromotionsFavouriteCountAndCheckout() {
		MainActivity main = login("13800000002", "yh2024ok");
		GoodsDetail detail = detail(main, "饮用水", "农夫山泉");
		assertEquals("农夫山泉", text(detail, R.id.name));
		assertEquals("6901000000035", text(detail, R.id.itemno));
		assertEquals("24.0", text(detail, R.id.pifaPrice));
		// With a minimum order of 2, the first plus below jumps straight to a count of 2.
		assertEquals("2箱", text(detail, R.id.qiding));
		assertEquals("500", text(detail, R.id.kucun));
		ImageView picture = (ImageView) detail.findViewById(R.id.goods_image);
		// The large picture (480 px) rather than the thumbnail or the placeholder, and the pictures' page.
		waitFor(() -> picture.getDrawable().getIntrinsicWidth() == 480);
		// The pictures page URL joins the session token, the user and the item number; the wait
		// ends only once the web view has loaded exactly that URL.
		String pictures = Constant.getBaseUrl() + "/supplyapp/itemImgDetails.html?token=" + Constant.getAdmin().getToken()
				+ "&username=13800000002&itemNo=6901000000035";
		waitFor(() -> pictures.equals(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl()));

		ListView promotions = (ListView) detail.findViewById(R.id.preferentail);
		waitFor(() -> promotions.getVisibility() == View.VISIBLE);
		assertEquals(2, promotions.getAdapter().getCount());
		assertEquals("买本商品满5箱送1箱雪碧", text(row(promotions, "雪碧"), R.id.tv_text));
		// row fails when no row shows the text, so this line asserts the second promotion is
		// listed.
		row(promotions, "买本商品满10箱送1箱农夫山泉");

		// Favouriting writes a CollectGoods row for the item number, and the second click deletes
		// it again.
		click(detail, R.id.tv_collectGoods);
		assertEquals("已收藏", text(detail, R.id.tv_collectGoods));
		assertEquals(1, DataSupport.where("itemno = ?", "6901000000035").find(CollectGoods.class).size());
		click(detail, R.id.tv_collectGoods);
		assertEquals("收藏", text(detail, R.id.tv_collectGoods));
		assertNull(DataSupport.where("itemno = ?", "6901000000035").findFirst(CollectGoods.class));

		// With nothing chosen, checkout only raises a toast; one plus then gives the minimum count
		// 2 and a total of 2 × 24.0 = 48.00.
		click(detail, R.id.click_agent_order);
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.tv_jia);
		assertEquals("2", text(detail, R.id.tv_count));
		assertEquals("48.00", text(detail, R.id.countPrice));
		assertEquals(2, Constant.buyGoodss.get(0).getBuyCount());
		click(detail, R.id.click_agent_order);
		started(detail, TestActivity.class);
	}

	@Test
	public void dailyLimitOfASpecialPrice() {
		MainActivity main = login("13800000002", "yh2024ok");
		GoodsDetail detail = detail(main, "碳酸饮料", "雪碧");
		assertEquals("当日限购: ", text(detail, R.id.tv_xiangouType));
		assertEquals("5箱", text(detail, R.id.tv_xiangou));
		assertEquals("33.0", text(detail, R.id.pifaPrice));
		// The limit is 5, so the sixth plus is refused with a toast, leaving a total of 5 × 33.0 =
		// 165.00.
		for (int i = 0; i < 6; i++) {
			click(detail, R.id.tv_jia);
		}
		assertEquals("5", text(detail, R.id.tv_count));
		assertEquals("已达购买上限", ShadowToast.getTextOfLatestToast());
		assertEquals("165.00", text(detail, R.id.countPrice));
	}

	@Test
	public void specsOfOneNameKeepTheirOwnCountsAtTheirSpecialPrice() throws Exception {
		// 七喜 in two sizes, specs of one goods; both on the daily special at 33.0
		synchronized (serverStore()) {
			// The parent copy gets a specType, and the two children point at it through
			// parentItemNo; only the last child gets a new size, so the dialog rows differ by
			// size.
			String[][] specs = { { "6901000000020", "specType", "2" }, { "6901000000021", "parentItemNo", "6901000000020" },
					{ "6901000000022", "parentItemNo", "6901000000020" } };
			for (String[] spec : specs) {
				JsonObject g = serverCopy("6901000000028", spec[0]);
				g.addProperty("itemName", "七喜");
				g.addProperty(spec[1], spec[2]);
			}
			serverGoods("6901000000022").addProperty("itemSize", "2L*6");
		}
		MainActivity main = login("13800000002", "yh2024ok");
		// idle lets the login's goods sync store the edited copies locally before the detail opens
		// by item number.
		idle();
		GoodsDetail detail = Robolectric.buildActivity(GoodsDetail.class,
				new Intent(main, GoodsDetail.class).putExtra("itemNo", "6901000000020")).setup().get();
		// A plus on a goods with specs opens a dialog of its specs instead of counting.
		click(detail, R.id.tv_jia);
		ListView specs = (ListView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.lv_specifications);
		click(row(specs, "330ml*24"), R.id.tv_jia);
		click(row(specs, "2L*6"), R.id.tv_jia);
		click(row(specs, "2L*6"), R.id.tv_jia);
		// Cart entries keep the order of their first plus: the 330ml row with 1, then the 2L row
		// with 2.
		assertEquals(1, Constant.buyGoodss.get(0).getBuyCount());
		assertEquals(2, Constant.buyGoodss.get(1).getBuyCount());
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_finish);
		// opened again, each row's total is at the special price, as its plus and minus count it
		click(detail, R.id.tv_jia);
		specs = (ListView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.lv_specifications);
		// Each total is count times special price: 1 × 33.0 = 33.0 and 2 × 33.0 = 66.0.
		assertEquals("¥33.0", text(row(specs, "330ml*24"), R.id.tv_allPrice));
		assertEquals("¥66.0", text(row(specs, "2L*6"), R.id.tv_allPrice));
	}

	@Test
	public void goodsOfOneNameEachGoIntoTheCartFromTheirDetail() throws Exception {
		synchronized (serverStore()) {
			serverCopy("6901000000011", "6901000000012");
		}
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		for (String itemNo : new String[] { "6901000000011", "6901000000012" }) {
			click(Robolectric.buildActivity(GoodsDetail.class,
					new Intent(main, GoodsDetail.class).putExtra("itemNo", itemNo)).setup().get(), R.id.tv_jia);
		}
		// The cart keeps the two goods apart by item number, though they share a name.
		assertEquals(2, Constant.buyGoodss.size());
	}

	@Test
	public void anUnknownGoodsIsNotFound() throws Exception {
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		// Type 2 opens a goods detail; this item number is on no goods, so the detail shows a
		// not-found dialog whose right button finishes the screen.
		homePageCalls(main, 2, "6900000000000");
		GoodsDetail detail = Robolectric.buildActivity(GoodsDetail.class, started(main, GoodsDetail.class)).setup().get();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(shows(dialog, "没有找到商品"));
		click(dialog, R.id.tv_right);
		assertTrue(detail.isFinishing());
	}
}
