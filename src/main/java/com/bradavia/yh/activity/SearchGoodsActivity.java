/*
 * Searches goods stored locally. Hot words come from the system settings, and typing filters the
 * suggestion list through SearchWordAdapter's Filter. search runs a LitePal query on name or item
 * number, skips spec type 1, takes stock from Constant.gss and first-order prices from
 * Constant.firstSpecialGoodses, and shows the results through Goods_Adapter. The searched field
 * links the text watcher to search: search sets the box text, afterTextChanged then sees the same
 * word and returns early, so the results stay visible. onStart recounts the cart total and
 * refreshes the rows whenever the screen comes back.
 */
package com.bradavia.yh.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Goods_Adapter;
import com.bradavia.yh.adapter.HotWordAdapter;
import com.bradavia.yh.adapter.SearchWordAdapter;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.SystemSeting;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 搜索商品：热门搜索词来自配送中心设置，输入时联想本地商品名，搜索结果可加减订货或点开详情
 */
public class SearchGoodsActivity extends BaseActivity {

	private EditText et_search;
	private LinearLayout ll_hotWord, ll_searchHistory;
	private ListView lv_goods;
	private TextView tv_noGoods, count_moneny;
	private SearchWordAdapter wordAdapter;
	private Goods_Adapter goods_adapter;
	private String[] hotWords;
	private List<Goods> goodses = new ArrayList<Goods>();
	/** 当前结果的搜索词，没有结果时为空 */
	private String searched;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_searchproduct);
		setOnback(this);
	}

	@Override
	protected void initView() {
		et_search = (EditText) findViewById(R.id.et_name_sousuo);
		ll_hotWord = (LinearLayout) findViewById(R.id.ll_hotWord);
		ll_searchHistory = (LinearLayout) findViewById(R.id.ll_searchHistory);
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		tv_noGoods = (TextView) findViewById(R.id.tv_noGoods);
		count_moneny = (TextView) findViewById(R.id.count_moneny);
	}

	@Override
	protected void initData() {
		List<String> words = new ArrayList<String>();
		SystemSeting seting = Constant.getSystemSeting();
		if (seting != null) {
			String[] all = { seting.getHotWord1(), seting.getHotWord2(), seting.getHotWord3(),
					seting.getHotWord4(), seting.getHotWord5(), seting.getHotWord6() };
			for (String word : all) {
				// Null, empty and whitespace-only words are skipped, so a setting of three spaces
				// adds nothing; the words kept are trimmed.
				if (!TextUtils.isEmpty(word) && !TextUtils.isEmpty(word.trim())) {
					words.add(word.trim());
				}
			}
		}
		// An empty array when settings are missing; formatContent then hides the hot-word block.
		hotWords = words.toArray(new String[words.size()]);
		wordAdapter = new SearchWordAdapter(this);
	}

	@Override
	protected void formatContent() {
		GridView gv_hotWord = (GridView) findViewById(R.id.gv_hotWord);
		gv_hotWord.setAdapter(new HotWordAdapter(hotWords, this));
		ll_hotWord.setVisibility(hotWords.length > 0 ? View.VISIBLE : View.GONE);
		gv_hotWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(hotWords[position]);
			}
		});

		ListView lv_history = (ListView) findViewById(R.id.lv_history);
		lv_history.setAdapter(wordAdapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search((String) wordAdapter.getItem(position));
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String word = s.toString().trim();
				// Equal to searched means the change came from search setting the text, so the
				// results must stay shown.
				if (word.equals(searched)) {
					return;
				}
				// Any real edit drops the current results and clears searched, so a later filter
				// callback may show suggestions again.
				searched = null;
				lv_goods.setVisibility(View.GONE);
				tv_noGoods.setVisibility(View.GONE);
				// An emptied box goes back to the hot-word view, or hides it when there are no hot
				// words.
				if (word.length() == 0) {
					ll_searchHistory.setVisibility(View.GONE);
					ll_hotWord.setVisibility(hotWords.length > 0 ? View.VISIBLE : View.GONE);
					return;
				}
				ll_hotWord.setVisibility(View.GONE);
				// 没有联想结果时收起列表
				wordAdapter.getFilter().filter(word, new Filter.FilterListener() {
					@Override
					public void onFilterComplete(int count) {
						// The filter finishes later, so searched is checked again; if a search
						// started in the meantime, the suggestion list stays hidden.
						ll_searchHistory.setVisibility(count > 0 && searched == null ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false leaves other
				// actions to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(et_search.getText().toString());
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(et_search.getText().toString());
			}
		});

		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchGoodsActivity.this, GoodsDetail.class);
				// position indexes goodses, the same list the adapter was built on.
				intent.putExtra("itemNo", goodses.get(position).getItemNo());
				startActivity(intent);
			}
		});
		RelativeLayout rl_toCart = (RelativeLayout) findViewById(R.id.rl_toCart);
		rl_toCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty cart shows a dialog instead of opening the cart screen.
				if (Constant.buyGoodss.isEmpty()) {
					new CustomDialog(SearchGoodsActivity.this, "您还没有选择任何商品", null, null, "我知道了", null, 0).showDialog();
				} else {
					Tools.setOpenActivity(SearchGoodsActivity.this, TestActivity.class);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The count view is passed as null, so only the money total is updated.
		Tools.countPrice(Constant.buyGoodss, count_moneny, null, 0);
		if (goods_adapter != null) {
			// Rows refresh because quantities may have changed on other screens; the adapter stays
			// null until the first search.
			goods_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按商品名称(包含)或编码(相同)查本地商品：库存取自Constant.gss，去掉隐藏的子规格，带上首单特价
	 */
	private void search(String text) {
		String word = text.trim();
		// A blank query only shows a toast and leaves the current view as it is.
		if (word.length() == 0) {
			Tools.showNewToast(getApplicationContext(), "请输入商品名称或编码");
			return;
		}
		// Set before setText below, so the text watcher sees the same word and leaves the results
		// alone.
		searched = word;
		et_search.setText(word);
		et_search.setSelection(word.length());
		offKeyboard();
		ll_hotWord.setVisibility(View.GONE);
		ll_searchHistory.setVisibility(View.GONE);

		// Matches a name containing the word or an exact item number, sorted by serialNo, with the
		// word passed as a bound argument; for example, milk becomes %milk% for the name test.
		List<Goods> found = DataSupport.where("itemname like ? or itemno = ?", "%" + word + "%", word)
				.order("serialNo asc").find(Goods.class);
		goodses.clear();
		for (Goods goods : Tools.filteGoods(found)) {
			if ("1".equals(goods.getSpecType())) {
				continue;
			}
			String qty = Constant.gss.get(goods.getItemNo());
			// Stock comes from Constant.gss by item number; a missing, empty or negative value
			// becomes 0, so "-3" gives 0 and "12" gives 12.
			goods.setStockQty(!TextUtils.isEmpty(qty) && Double.parseDouble(qty) >= 0 ? Double.parseDouble(qty) : 0);
			// The first matching special copies its promotion sheet, buy flag and price onto the
			// goods, and then the loop stops.
			for (Goods special : Constant.firstSpecialGoodses) {
				if (goods.getItemNo().equals(special.getItemNo())) {
					goods.setFsPromotionSheetNo(special.getFsPromotionSheetNo());
					goods.setBuyflag(special.getBuyflag());
					goods.setPromotionPrice(Tools.getDouble2(special.getPromotionPrice()));
					break;
				}
			}
			goodses.add(goods);
		}
		// A fresh adapter is built per search over the shared goodses list, with count_moneny
		// handed in next to it.
		goods_adapter = new Goods_Adapter(goodses, this, null, null, 0, count_moneny);
		lv_goods.setAdapter(goods_adapter);
		// Exactly one of the result list and the no-goods text is visible.
		lv_goods.setVisibility(goodses.isEmpty() ? View.GONE : View.VISIBLE);
		tv_noGoods.setVisibility(goodses.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
