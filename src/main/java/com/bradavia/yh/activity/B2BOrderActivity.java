/*
 * Shows one purchase order. The header fields and money totals come straight from the Master
 * passed in the "master" extra. A POST to searchMasterOrder with that order number then fetches
 * the line items and tracking steps. BaseActivity sets the order of steps: setView picks the
 * layout, initView finds the two lists, initData reads master, and formatContent fills the header
 * and starts the request. The reply fills the details and flows lists, which feed the goods list
 * through DetailAdapter and the tracking list through OrderAdapter. A subclass can change
 * detailLayout in setView so each goods row also shows a received quantity.
 */
package com.bradavia.yh.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Lv_BuyIndent;
import com.bradavia.yh.adapter.OrderAdapter;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.entity.OrderDetail;
import com.bradavia.yh.entity.Orderflow;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购订单详情：订单信息取自传入的 "master"，商品明细和订单跟踪按单号向服务器查询
 */
public class B2BOrderActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {
	/**
	 * Precondition: the starting intent must carry a Master under "master", because formatContent
	 * reads its fields directly.
	 */
	protected Master master;
	/** 明细行的布局，收货页换成带实收数量的一行 */
	protected int detailLayout = R.layout.b2border_details;
	private ListView lv_goods, lv_orderState;
	/**
	 * Filled only in getNetData; DetailAdapter reads this same list, so goods rows appear only
	 * after the reply arrives and the adapter is set.
	 */
	private List<OrderDetail> details = new ArrayList<>();
	private List<Orderflow> flows = new ArrayList<>();
	private Gson gson = new Gson();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_b2border);
		setTitleText("订单详情");
		setOnback(this);
	}

	@Override
	protected void initView() {
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		lv_orderState = (ListView) findViewById(R.id.lv_orderState);
	}

	@Override
	protected void initData() {
		master = (Master) getIntent().getSerializableExtra("master");
	}

	@Override
	protected void formatContent() {
		setText(R.id.tv_orderNo, master.getOrderNo());
		setText(R.id.tv_indentState, Lv_BuyIndent.getState(master));
		setText(R.id.tv_orderDate, master.getCreateDate());
		setText(R.id.tv_facilitatorName, master.getSupcustName());
		setText(R.id.tv_facilitatorAddress, master.getSupcustAddress());
		setText(R.id.tv_tel, master.getSupTel());
		setText(R.id.tv_customerName, master.getYhBranchName());
		setText(R.id.tv_customerAddress, master.getYhBranchAddress());
		setText(R.id.tv_customerTel, master.getBranchTel());
		setText(R.id.tv_goodsCount, "共" + master.getItemQty() + "件商品");
		setText(R.id.tv_sheetPrice, "¥" + Tools.getDouble2(master.getSheetAmt()));
		setText(R.id.tv_youhuiPrice, "-¥" + Tools.getDouble2(master.getDiscountAmt()));
		setText(R.id.tv_czPrice, "¥" + Tools.getDouble2(master.getCzPayAmt()));
		setText(R.id.tv_otherPrice, "¥" + Tools.getDouble2(master.getOnlinePayAmt()));
		setText(R.id.tv_waitPrice, "¥" + Tools.getDouble2(master.getCodPayAmt()));
		setText(R.id.tv_payMoney, "¥" + Tools.getDouble2(master.getRealPayAmt()));
		setText(R.id.tv_memo, master.getMemo());

		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("sheetNo", master.getOrderNo());
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params, this, 100, this);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		try {
			// Only the first order in the data array is used; a missing or empty data array throws
			// and ends in the catch, which shows the failure toast.
			JSONObject order = new JSONObject(data).getJSONArray("data").getJSONObject(0);
			JSONArray lines = order.optJSONArray("details");
			// optJSONArray returns null when the key is absent, and the null test in the loop
			// condition turns that into zero rows instead of an exception.
			for (int i = 0; lines != null && i < lines.length(); i++) {
				details.add(gson.fromJson(lines.get(i).toString(), OrderDetail.class));
			}
			JSONArray states = order.optJSONArray("orderflows");
			for (int i = 0; states != null && i < states.length(); i++) {
				flows.add(gson.fromJson(states.get(i).toString(), Orderflow.class));
			}
		} catch (Exception e) {
			// Parsing stops at the first error, but entries already added stay in details and
			// flows and are still shown below.
			Tools.showNewToast(this, "获取订单明细失败");
		}
		// Adapters are set on every reply, even after a parse error, so the lists show whatever
		// rows were parsed, possibly none.
		lv_goods.setAdapter(new DetailAdapter());
		// Called after setAdapter so it works on the rows the new adapter supplies; the same
		// pairing is repeated for the tracking list.
		Tools.setListViewHeight(lv_goods);
		lv_orderState.setAdapter(new OrderAdapter(this, flows));
		Tools.setListViewHeight(lv_orderState);
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(this, "获取订单明细失败");
	}

	/** 商品明细：名称、编码规格、单价、数量（收货页另有实收数量） */
	class DetailAdapter extends BaseAdapter {

		public int getCount() {
			return details.size();
		}

		public Object getItem(int position) {
			return details.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled convertView is reused, so inflation happens only for new rows;
				// detailLayout is read here, after a subclass's setView has already changed it.
				convertView = LayoutInflater.from(B2BOrderActivity.this).inflate(detailLayout, null);
			}
			// Quantities are cast to int for display, so a qty of 2.5 with unit box shows as
			// x2box.
			OrderDetail detail = details.get(position);
			((TextView) convertView.findViewById(R.id.tv_goodsName)).setText(detail.getItemName());
			((TextView) convertView.findViewById(R.id.tv_itemNo)).setText(detail.getItemNo() + "  " + detail.getItemSize());
			((TextView) convertView.findViewById(R.id.tv_price)).setText("¥" + Tools.getDouble2(detail.getPrice()));
			((TextView) convertView.findViewById(R.id.tv_count)).setText("x" + (int) detail.getQty() + detail.getItemUnit());
			TextView tv_arrival = (TextView) convertView.findViewById(R.id.tv_arrival);
			// When the inflated layout has no tv_arrival view, findViewById returns null and the
			// received line is skipped, which lets one adapter serve both layouts.
			if (tv_arrival != null) {
				tv_arrival.setText("实收" + (int) detail.getArriveCount() + detail.getItemUnit());
			}
			return convertView;
		}
	}
}
