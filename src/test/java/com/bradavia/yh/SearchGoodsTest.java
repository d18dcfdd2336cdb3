/*
 * Tests the goods search screen opened from the home page's search box. Tapping a hot word
 * searches for it at once. Typing text shows a list of name suggestions, and tapping one fills the
 * box, hides the list and shows the matching goods. From there a result can be added to the cart,
 * which updates the total on this screen, or opened as a detail. A search with no match shows the
 * empty text.
 */
package com.bradavia.yh;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.SearchGoodsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** B3: searching the goods from the home page's search box. */
public class SearchGoodsTest extends GoodsTest {

	@Test
	public void hotWordsSuggestionsAndResultsToOrderOrOpen() {
		MainActivity main = login("13800000002", "yh2024ok");
		idle();
		click(main, R.id.tv_searchGoods);
		// Robolectric records the intent the main screen started without launching it, so the
		// search screen is built from that same intent.
		SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class,
				started(main, SearchGoodsActivity.class)).setup().get();
		GridView hotWords = (GridView) search.findViewById(R.id.gv_hotWord);
		assertEquals(6, hotWords.getAdapter().getCount());
		View milk = row(hotWords, "牛奶");
		hotWords.performItemClick(milk, hotWords.getPositionForView(milk), 0);
		ListView results = (ListView) search.findViewById(R.id.lv_goods);
		// Tapping the 牛奶 hot word searches right away and returns one result.
		assertEquals(1, results.getAdapter().getCount());
		row(results, "伊利纯牛奶");

		((EditText) search.findViewById(R.id.et_name_sousuo)).setText("可");
		ListView names = (ListView) search.findViewById(R.id.lv_history);
		waitFor(() -> search.findViewById(R.id.ll_searchHistory).getVisibility() == View.VISIBLE);
		View cola = row(names, "可口可乐");
		names.performItemClick(cola, names.getPositionForView(cola), 0);
		idle();
		assertEquals(View.GONE, search.findViewById(R.id.ll_searchHistory).getVisibility());
		assertEquals("可口可乐", ((EditText) search.findViewById(R.id.et_name_sousuo)).getText().toString());
		// Choosing a suggestion runs the search for the full name, giving one result.
		assertEquals(1, results.getAdapter().getCount());
		click(row(results, "可口可乐"), R.id.tv_jia);
		assertEquals("¥38.0", text(search, R.id.count_moneny));
		results.performItemClick(row(results, "可口可乐"), 0, 0);
		assertEquals("6901000000011", started(search, GoodsDetail.class).getStringExtra("itemNo"));

		((EditText) search.findViewById(R.id.et_name_sousuo)).setText("咖啡");
		// Text with no matching name hides the suggestion list, and only the explicit search tap
		// shows the empty-result text.
		waitFor(() -> search.findViewById(R.id.ll_searchHistory).getVisibility() == View.GONE);
		click(search, R.id.tv_search);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_noGoods).getVisibility());
	}
}
