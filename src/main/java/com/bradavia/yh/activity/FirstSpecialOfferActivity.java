/*
 * Lists first-order special offers. formatContent posts searchPromotion with type 5 and both
 * branch numbers. getNetData matches each returned item number to a Goods, copies the promotion
 * sheet number, buy flag and price onto it, filters the list and shows it in a grid. Goods already
 * in the cart (Constant.buyGoodss) are reused as the same objects, so quantities changed here and
 * in the cart stay in step. Totals are recounted from the cart in initData and again in onStart
 * whenever the screen comes back.
 */
package com.bradavia.yh.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Gv_Fso_Adapter;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 首单特价：配送中心的首单特价商品(searchPromotion 类型5)。没享受过的按特价订货，享受过的按原价
 */
public class FirstSpecialOfferActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {

	private GridView gv_fso;
	private TextView total_moneny, total_num, tv_noGoods;
	private Gv_Fso_Adapter adapter;
	private List<Goods> goodses = new ArrayList<Goods>();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_firstspecial);
		// A title text set in the system settings replaces the default title; null settings or
		// empty text fall back to the default.
		if (Constant.getSystemSeting() != null && !TextUtils.isEmpty(Constant.getSystemSeting().getFsText())) {
			setTitleText(Constant.getSystemSeting().getFsText());
		} else {
			setTitleText("首单特价");
		}
		setOnback(this);
	}

	@Override
	protected void initView() {
		gv_fso = (GridView) findViewById(R.id.gv_fso);
		total_moneny = (TextView) findViewById(R.id.total_moneny);
		total_num = (TextView) findViewById(R.id.total_num);
		tv_noGoods = (TextView) findViewById(R.id.tv_noGoods);
		LinearLayout click_agent_order = (LinearLayout) findViewById(R.id.click_agent_order);
		click_agent_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens TestActivity only when the cart holds at least one item.
				if (Constant.buyGoodss.isEmpty()) {
					Tools.showNewToast(getApplicationContext(), "请选择商品");
				} else {
					openActivity(TestActivity.class, null);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Fills the totals from the current cart before the grid has an adapter.
		Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 0);
	}

	@Override
	protected void formatContent() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("type", "5");
		params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
		params.add("dbranchNo", Constant.getBranch().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params, this, 100, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 从详情或购物车回来时刷新数量和合计
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 0);
		}
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Cleared first so a repeated reply does not duplicate entries.
		goodses.clear();
		try {
			// Entries sit under data.FS; a missing key or a malformed entry throws, keeping the
			// goods added before it and showing a toast.
			JSONArray array = new JSONObject(data).getJSONObject("data").getJSONArray("FS");
			for (int i = 0; i < array.length(); i++) {
				JSONObject fs = array.getJSONObject(i);
				Goods goods = getGoods(fs.getString("itemNo"));
				// 本地没有的商品不能订
				if (goods == null) {
					continue;
				}
				goods.setFsPromotionSheetNo(fs.getString("promotionSheetNo"));
				goods.setBuyflag(fs.getString("buyflag"));
				goods.setPromotionPrice(Tools.getDouble2(fs.getDouble("promotionPrice")));
				goodses.add(goods);
			}
		} catch (Exception e) {
			Tools.showNewToast(getApplicationContext(), "获取首单特价商品出错");
		}
		// The result of Tools.filteGoods replaces goodses, and the adapter is built on that
		// result.
		goodses = Tools.filteGoods(goodses);
		adapter = new Gv_Fso_Adapter(this, goodses, total_moneny, total_num);
		gv_fso.setAdapter(adapter);
		// The empty-state text shows when nothing remains after parsing and filtering.
		tv_noGoods.setVisibility(goodses.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(getApplicationContext(), "获取首单特价商品失败");
		tv_noGoods.setVisibility(View.VISIBLE);
	}

	/** 已在购物车的商品用购物车里的对象，数量一致 */
	private Goods getGoods(String itemNo) {
		for (Goods buy : Constant.buyGoodss) {
			if (itemNo.equals(buy.getItemNo())) {
				return buy;
			}
		}
		// LitePal lookup by item number; it returns null when the item is not stored locally, and
		// the caller skips such entries.
		return DataSupport.where("itemno = ?", itemNo).findFirst(Goods.class);
	}
}
