/*
 * Shows the shopping cart as a list of orders, each a ShoppingCarOrder with its goods. Each row
 * gets a header chosen by order type (platform, phone, minimum amount, icon and bar color), a
 * nested ListView of the order's goods drawn by CarGoodsAdapter, and a count and money total. The
 * header for types 0 and 1 reads the shared static Constant.yhBranch and
 * Constant.getSystemSeting(), so those must be set before the list is drawn. Row views are reused
 * through a Holder kept in the tag, and setData refills every row on each call.
 */
package com.bradavia.yh.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.ShoppingCarOrder;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

import java.util.List;

public class ShoppingCarOrderAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, create each nested CarGoodsAdapter and read colors.
	 */
	private Activity activity;
	private List<ShoppingCarOrder> orders;

	public ShoppingCarOrderAdapter(Activity activity, List<ShoppingCarOrder> orders) {
		this.activity = activity;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		// A null order list shows as empty. getItem and getView still need it to be non-null.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingCarOrder order = orders.get(position);
		Holder holder = null;
		// Views are looked up only when a row is inflated. Recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.car_rection_item, null);
			holder = new Holder();
			holder.rection_platform = (TextView) convertView.findViewById(R.id.tv_rection_platform);
			holder.rection_phone = (TextView) convertView.findViewById(R.id.tv_rection_phone);
			holder.rection_minmonery = (TextView) convertView.findViewById(R.id.tv_rection_minmonery);
			holder.rection_monery = (TextView) convertView.findViewById(R.id.tv_rection_monery);
			holder.rection_count = (TextView) convertView.findViewById(R.id.tv_rection_count);
			holder.rection_collect = (TextView) convertView.findViewById(R.id.tv_rection_collect);
			holder.rection_item = (ListView) convertView.findViewById(R.id.lv_rection_item);
			holder.ll_rectionPay = (LinearLayout) convertView.findViewById(R.id.ll_rectionPay);
			holder.rectionPay_all = (CheckBox) convertView.findViewById(R.id.cb_rectionPay_all);
			holder.v_rection = convertView.findViewById(R.id.v_rection);
			holder.state_name = (ImageView) convertView.findViewById(R.id.iv_state_name);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Runs on every bind, new or recycled, so every row reflects the order at this position.
		setData(holder, order, position);
		return convertView;
	}

	/**
	 * 给购物车设置数据
	 * 
	 * @param holder
	 * @param order
	 * @param position
	 */
	private void setData(Holder holder, ShoppingCarOrder order, int position) {

		// The order type picks the header. Type -1 takes the platform and phone from the first
		// goods item, so its goods list must not be empty. Types 0 and 1 both use the branch in
		// Constant.yhBranch, and differ in minimum, icon and bar color.
		// Any other type changes no header field.
		switch (order.getOrderType()) {
		case -1:// 快速
			holder.rection_platform.setText(order.getGoodses().get(0).getPlatform());
			holder.rection_phone.setText(order.getGoodses().get(0).getPhone());
			holder.rection_minmonery.setText(order.getStartMoney());
			holder.state_name.setBackgroundResource(R.drawable.rection);
			holder.v_rection.setBackgroundColor(activity.getResources().getColor(R.color.c3CC472));
			break;
		case 0:// 普通
			holder.rection_platform.setText(Constant.yhBranch.getBranchName());
			holder.rection_phone.setText(Constant.yhBranch.getBranchTel());
			holder.rection_minmonery.setText(Constant.getSystemSeting().getNormal());
			holder.state_name.setBackgroundResource(R.drawable.normal);
			holder.v_rection.setBackgroundColor(activity.getResources().getColor(R.color.cff6600));
			break;
		case 1:// 冷链
			holder.rection_platform.setText(Constant.yhBranch.getBranchName());
			holder.rection_phone.setText(Constant.yhBranch.getBranchTel());
			holder.rection_minmonery.setText(Constant.getSystemSeting().getRefrigeration());
			holder.state_name.setBackgroundResource(R.drawable.refrigeration);
			holder.v_rection.setBackgroundColor(activity.getResources().getColor(R.color.blue_text));
			break;
		}

		// 设置商品item
		CarGoodsAdapter adapter = new CarGoodsAdapter(activity, order.getGoodses());
		holder.rection_item.setAdapter(adapter);
		// Runs after setAdapter so the height is computed from this order's goods, not from the
		// previous contents of a recycled row.
		Tools.setListViewHeight(holder.rection_item);
		// 设置数量和金额
		set_count_money(order.getGoodses(), holder.rection_count, holder.rection_monery);

		holder.rection_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	// 设置数量和金额 count_money
	private void set_count_money(List<Goods> goodses, TextView tv_count, TextView tv_money) {
		// An empty goods list shows "0" for both count and money without calling Tools.countPrice.
		// Note that Tools.countPrice takes the money view before the count view, the reverse of
		// this method's parameters.
		if (goodses.isEmpty()) {
			tv_count.setText("0");
			tv_money.setText("0");
		} else {
			Tools.countPrice(goodses, tv_money, tv_count, 4);
		}
	}

	class Holder {
		TextView rection_platform;
		TextView rection_phone;
		TextView rection_minmonery;
		TextView rection_collect;
		TextView rection_monery;
		TextView rection_count;
		ListView rection_item;
		LinearLayout ll_rectionPay;
		CheckBox rectionPay_all;
		View v_rection;
		ImageView state_name; 
	}

}
