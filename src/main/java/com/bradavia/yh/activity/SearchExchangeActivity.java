/*
 * Exchange coupons shown in three tabs. initView pairs each tab TextView with an empty goods list,
 * and initData posts getOrderMeetingCoupons. getNetData sorts coupons into unused or expired by
 * their end date and puts exchanged goods into the used list. showList redraws every tab's count
 * and colour and shows the selected tab's list or the empty view; clicking a tab only changes type
 * and calls showList.
 */
package com.bradavia.yh.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.SearchExchangeAdapter;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 寻货兑换：兑换券还可兑换的、已兑换的和已过期的商品
 */
public class SearchExchangeActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {

	private String[] titles = { "未使用", "已使用", "已过期" };
	/**
	 * Same order as titles and goodses, indexes 0 to 2; onClick turns a tab into its type by its
	 * position here.
	 */
	private List<TextView> tvs = new ArrayList<>();
	/** 下标即SearchExchangeAdapter的type：0未使用，1已使用，2已过期 */
	private List<List<Goods>> goodses = new ArrayList<>();
	private int type = 0;
	private ListView lv_exchange;
	private LinearLayout ll_hasExchange, ll_noExchange;
	private RelativeLayout rl_jindu;
	private Gson gson = new Gson();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_search_exchange);
		setTitleText("寻货兑换");
		setOnback(this);
	}

	@Override
	protected void initView() {
		tvs.add((TextView) findViewById(R.id.tv_unused));
		tvs.add((TextView) findViewById(R.id.tv_used));
		tvs.add((TextView) findViewById(R.id.tv_overdue));
		for (TextView tv : tvs) {
			tv.setOnClickListener(this);
			// One goods list is added per tab, so goodses and tvs always have the same size, which
			// showList relies on.
			goodses.add(new ArrayList<Goods>());
		}
		lv_exchange = (ListView) findViewById(R.id.lv_exchangeGoods);
		ll_hasExchange = (LinearLayout) findViewById(R.id.ll_hasExchange);
		ll_noExchange = (LinearLayout) findViewById(R.id.ll_noExchange);
		rl_jindu = (RelativeLayout) findViewById(R.id.rl_jindu);
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.getOrderMeetingCoupons, params, this, 100, this);
	}

	@Override
	protected void formatContent() {

	}

	@Override
	public void onClick(View v) {
		// indexOf gives the clicked tab's position; only the three tab views have this listener.
		type = tvs.indexOf(v);
		showList();
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// The progress view is hidden on both the success and failure paths.
		rl_jindu.setVisibility(View.GONE);
		if (data.contains("\"code\":\"0\"")) {
			try {
				JSONObject object = new JSONObject(data).getJSONObject("data");
				long now = System.currentTimeMillis();
				JSONArray coupons = object.getJSONArray("coupons");
				for (int i = 0; i < coupons.length(); i++) {
					JSONObject omc = coupons.getJSONObject(i);
					Goods goods = gson.fromJson(omc.toString(), Goods.class);
					goods.setCanExchange(omc.getInt("couponsQnty"));
					// 过了有效期还没兑换的归入已过期
					goodses.get(Tools.getTimestamp(goods.getValidEndDate()) < now ? 2 : 0).add(goods);
				}
				JSONArray exchanged = object.getJSONArray("exchangedGoods");
				for (int i = 0; i < exchanged.length(); i++) {
					goodses.get(1).add(gson.fromJson(exchanged.getJSONObject(i).toString(), Goods.class));
				}
			} catch (Exception e) {
				Tools.showNewToast(getApplication(), "兑换券查询出错");
			}
		} else {
			Tools.showNewToast(getApplication(), "兑换券查询出错");
		}
		// showList runs on every outcome, so tab counts and the empty view match whatever was
		// loaded.
		showList();
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		rl_jindu.setVisibility(View.GONE);
		Tools.showNewToast(getApplication(), "链接服务器失败，请检查网络");
		showList();
	}

	/** 选中的标签为蓝色，显示它的商品，没有商品时显示空白提示 */
	private void showList() {
		for (int i = 0; i < tvs.size(); i++) {
			tvs.get(i).setText(titles[i] + "(" + goodses.get(i).size() + ")");
			tvs.get(i).setTextColor(getResources().getColor(i == type ? R.color.blue_text : R.color.gray));
		}
		List<Goods> list = goodses.get(type);
		ll_hasExchange.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
		ll_noExchange.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		// A new adapter is built for each redraw, carrying type so the rows can be drawn for that
		// tab.
		lv_exchange.setAdapter(new SearchExchangeAdapter(this, list, type));
	}
}
