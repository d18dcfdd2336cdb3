/*
 * A test that collects goods from their detail screens, then follows the favourites list from the
 * me tab into the cart and back through the detail. The server copy is edited under
 * serverStore()'s lock before login. The ActivityController calls follow the order the system uses
 * when one screen covers another, and idle() lets queued work run before the lists are read.
 */
package com.bradavia.yh;

import android.view.View;
import android.widget.ListView;

import com.bradavia.yh.activity.CollectGoodsActivity;
import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B10: the favourite goods, from the me tab. */
public class CollectGoodsTest extends GoodsTest {

	@Test
	public void favouritesToTheCartAndToTheDetail() throws Exception {
		// The Sprite's price is set to 0 while holding the store's monitor, so the change does not
		// interleave with other code synchronized on it.
		synchronized (serverStore()) {
			serverGoods("6901000000028").addProperty("price", 0);
		}
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		// 雪碧 has no price yet: it is collected but not listed.
		for (String itemNo : new String[] { "6901000000035", "6901000000028" }) {
			homePageCalls(main, 2, itemNo);
			// Each detail is built from the intent the home page started, then collected and
			// destroyed before the next one.
			ActivityController<GoodsDetail> first = Robolectric.buildActivity(GoodsDetail.class, started(main, GoodsDetail.class)).setup();
			click(first.get(), R.id.tv_collectGoods);
			first.pause().stop().destroy();
		}

		click(main, R.id.ll_indent);
		click(main, R.id.rl_collect);
		ActivityController<CollectGoodsActivity> screen = Robolectric.buildActivity(CollectGoodsActivity.class,
				started(main, CollectGoodsActivity.class)).setup();
		CollectGoodsActivity collect = screen.get();
		ListView list = (ListView) collect.findViewById(R.id.lv_goods);
		// Only the water is listed; the Sprite, priced at zero, is left out.
		assertEquals(1, list.getAdapter().getCount());
		click(collect, R.id.ll_toCar);
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您还没有选择任何商品"));
		// One plus tap gives the water a count of 2 at 24.0 each, hence 48.0.
		click(row(list, "农夫山泉"), R.id.tv_jia);
		assertEquals("¥48.0", text(collect, R.id.total_moneny));
		assertEquals("2", text(collect, R.id.total_num));
		click(collect, R.id.ll_toCar);
		started(collect, TestActivity.class);

		// Taken off the favourites in its detail, it is gone on coming back.
		list.performItemClick(row(list, "农夫山泉"), 0, 0);
		ActivityController<GoodsDetail> detail = Robolectric.buildActivity(GoodsDetail.class, started(collect, GoodsDetail.class));
		// The list is paused before the detail starts and resumed after the detail pauses, as the
		// system would do, so the list reloads when it resumes.
		screen.pause();
		detail.setup();
		// The detail shows the count of 2 already in the cart.
		assertEquals("2", text(detail.get(), R.id.tv_count));
		click(detail.get(), R.id.tv_collectGoods);
		detail.pause();
		screen.stop().restart().start().resume();
		idle();
		assertEquals(View.VISIBLE, collect.findViewById(R.id.tv_noGoods).getVisibility());
		shadowOf(list).populateItems();
		// populateItems builds the rows the list would lay out, so none means nothing is left.
		assertEquals(0, list.getChildCount());

		// Collected again from its detail, it is listed again on coming back.
		screen.pause().stop();
		homePageCalls(main, 2, "6901000000035");
		click(Robolectric.buildActivity(GoodsDetail.class, started(main, GoodsDetail.class)).setup().get(), R.id.tv_collectGoods);
		screen.restart().start().resume();
		assertEquals(View.GONE, collect.findViewById(R.id.tv_noGoods).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
	}
}
