/*
 * Retail order detail, read entirely from local storage. initData finds the CustomerOrder whose
 * sheet number matches the "sheetNo" extra. formatContent fills the header, expands the stored
 * item JSON string into a SimpleAdapter list, and shows one payment row for the whole amount. No
 * network request is made.
 */
package com.bradavia.yh.activity;

import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.adapter.In_payadapter;
import com.bradavia.yh.entity.CustomerOrder;
import com.bradavia.yh.entity.PayBean;
import com.bradavia.yh.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 零售订单详情：按 "sheetNo" 取本地保存的顾客订单，显示顾客、商品明细和支付
 */
public class IndentActivity extends BaseActivity {
	private CustomerOrder co;
	private ListView lv_goods, payfor_water;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_indent);
		setTitleText("订单详情");
		setOnback(this);
	}

	@Override
	protected void initView() {
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		payfor_water = (ListView) findViewById(R.id.payfor_water);
	}

	@Override
	protected void initData() {
		// findFirst returns null when no row matches; formatContent reads co directly, so the
		// caller must pass a sheet number that exists locally.
		co = DataSupport.where("sheetno = ?", getIntent().getStringExtra("sheetNo")).findFirst(CustomerOrder.class);
	}

	@Override
	protected void formatContent() {
		((TextView) findViewById(R.id.tv_orderNo)).setText(co.getSheetNo());
		((TextView) findViewById(R.id.tv_orderDate)).setText(co.getDate());
		((TextView) findViewById(R.id.tv_type)).setText("3".equals(co.getTransferType()) ? "店送订单" : "自提订单");
		((TextView) findViewById(R.id.tv_customerName)).setText(co.getCustomer());
		((TextView) findViewById(R.id.tv_customerTel)).setText(co.getCustomerPhone());
		((TextView) findViewById(R.id.tv_customerAddress)).setText(co.getAddress());
		((TextView) findViewById(R.id.tv_sheetQty)).setText("共" + co.getSheetQty() + "件");
		((TextView) findViewById(R.id.tv_dispatchPrice)).setText("¥" + co.getDispatchAmt());
		((TextView) findViewById(R.id.tv_sheetAmt)).setText("¥" + co.getSheetAmt());

		// Each element of the stored item array becomes a map whose keys match the from array of
		// the SimpleAdapter below. optString gives an empty string for a missing key, so a row
		// with no qty shows just x instead of failing.
		List<Map<String, String>> items = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(co.getItem());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, String> item = new HashMap<>();
				item.put("itemName", object.optString("itemName"));
				item.put("qty", "x" + object.optString("qty"));
				item.put("amt", "¥" + object.optString("amt"));
				items.add(item);
			}
		} catch (Exception e) {
			// A malformed item string is only logged; rows parsed before the error are still
			// shown.
			Log.i("haha", "订单明细解析错误");
		}
		lv_goods.setAdapter(new SimpleAdapter(this, items, R.layout.indent_details, new String[] { "itemName", "qty", "amt" },
				new int[] { R.id.tv_goodsName, R.id.tv_count, R.id.tv_money }));
		// Called after setAdapter so the list height fits its rows.
		Tools.setListViewHeight(lv_goods);

		// A single payment row built from the order's pay way, the fixed value "A" and the full
		// sheet amount.
		List<PayBean> pays = new ArrayList<>();
		pays.add(new PayBean(co.getPayWay(), "A", co.getSheetAmt()));
		payfor_water.setAdapter(new In_payadapter(this, pays));
	}
}
