/*
 * Lists customer orders, one row each with order number, date, time, type, customer, phone,
 * quantity, amounts, address and a status label. getView reuses row views through a Holder kept in
 * the view's tag and hands the filling to setSelfDate, which also wires the phone number to a call
 * dialog. Tapping the order block opens IndentActivity with that order's sheet number. The context
 * must be an Activity, because the phone handler casts it to one.
 */
package com.bradavia.yh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.activity.IndentActivity;
import com.bradavia.yh.entity.CustomerOrder;
import com.bradavia.yh.view.CallDialog;

import java.util.List;

public class OnlineAdapter extends BaseAdapter {

	private Context cont;
	private List<CustomerOrder> mCos;
	private LayoutInflater layout;

	public OnlineAdapter(Context context, List<CustomerOrder> cos) {
		this.cont = context;
		this.mCos = cos;
		layout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return mCos == null ? 0 : mCos.size();
	}

	@Override
	public Object getItem(int position) {
		return mCos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CustomerOrder co = mCos.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layout.inflate(R.layout.online_item, null);
			// 单号对象
			holder.lookDetails = (LinearLayout) convertView
					.findViewById(R.id.ll_over);
			// 单号
			holder.tv_orderNo = (TextView) convertView
					.findViewById(R.id.tv_orderNo);
			// 日期
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			// 时间
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// 订单类型
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			// 顾客
			holder.tv_customer = (TextView) convertView
					.findViewById(R.id.tv_customer);
			// 电话
			holder.tv_customerPhone = (TextView) convertView
					.findViewById(R.id.tv_customerPhone);
			// 数量
			holder.tv_sheetQty = (TextView) convertView
					.findViewById(R.id.tv_sheetQty);
			// 金额
			holder.tv_sheetAmt = (TextView) convertView
					.findViewById(R.id.tv_sheetAmt);
			// 配送费
			holder.tv_dispatchAmt = (TextView) convertView
					.findViewById(R.id.tv_dispatchAmt);
			// 配送地址
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			// 状态
			holder.tv_payState = (TextView) convertView
					.findViewById(R.id.tv_payState);

			holder.round = (LinearLayout) convertView
					.findViewById(R.id.item_round_first);
			holder.item_center = (RelativeLayout) convertView
					.findViewById(R.id.item_center);
			holder.rl_gg = (RelativeLayout) convertView.findViewById(R.id.rl_gg);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		setSelfDate(co, holder, position);
		// 点击订单查看订单详情
		holder.lookDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ient = new Intent(cont, IndentActivity.class);
				// The order is looked up again by the captured position when clicked, not taken
				// from the object bound at draw time.
				ient.putExtra("sheetNo", mCos.get(position).getSheetNo());
				cont.startActivity(ient);
			}
		});
		return convertView;
	}

	/**
	 * 设置值
	 */
	private void setSelfDate(final CustomerOrder co, Holder holder, int postion) {
		// A null order leaves a recycled row showing the previous row's data.
		if (co != null) {
			holder.tv_orderNo.setText(co.getSheetNo());
			// The date text needs at least 19 characters laid out as date, one separator and time:
			// characters 0 to 9 give the date and 11 to 18 the time; shorter text throws
			// StringIndexOutOfBoundsException.
			holder.tv_data.setText(co.getDate().substring(0, 10));
			holder.tv_time.setText(co.getDate().substring(11, 19));
			// Transfer type "3" is labeled store delivery; every other value, null included, is
			// labeled pickup.
			holder.tv_type.setText("3".equals(co.getTransferType()) ? "店送订单"
					: "自提订单");
			// The round block is disabled only for transfer type "1".
			holder.round.setEnabled("1".equals(co.getTransferType()) == true ? false
					: true);
			// Order type "2" gets the gray background; every other type, null included, gets the
			// normal one.
			if ("2".equals(co.getType())) {
				holder.round.setBackgroundResource(R.drawable.wk_round_gray);
			} else {
				holder.round.setBackgroundResource(R.drawable.wk_round);
			}
			holder.tv_customer.setText(co.getCustomer());
			holder.tv_customerPhone.setText(co.getCustomerPhone());
			holder.tv_sheetQty.setText(co.getSheetQty() + "");
			holder.tv_sheetAmt.setText(co.getSheetAmt() + "");
			holder.tv_dispatchAmt.setText(co.getDispatchAmt() + "");
			holder.tv_address.setText(co.getAddress());
			// 打电话
			holder.tv_customerPhone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new CallDialog((Activity) cont, co.getCustomer(), "", co
							.getCustomerPhone() + "").showDialog();
				}
			});
			
			// The first matching branch wins, so type "2" shows "已完成" before any cancel or refund
			// state is checked. If no branch matches, the text is cleared.
			if ("0".equals(co.getType()) && !"4".equals(co.getOrderState())
					&& "0".equals(co.getOrderState())
					&& !"1".equals(co.getTransferType())) {
				// A new order needs type "0", order state "0" and a transfer type other than "1";
				// state "0" already excludes state "4".
				holder.tv_payState.setText("新订单");
			} else if ("1".equals(co.getType())
					&& "3".equals(co.getTransferType())) {
				holder.tv_payState.setText("配送中");
			} else if ("2".equals(co.getType())) {
				holder.tv_payState.setText("已完成");
			} else if ("4".equals(co.getOrderState())) {
				holder.tv_payState.setText("已取消");
			} else if ("0".equals(co.getOrderState())
					&& "1".equals(co.getTransferType())) {
				// Reached only when the type is not "2" and the earlier branches failed, e.g. type
				// "0", state "0", transfer type "1".
				holder.tv_payState.setText("待取货");
			} else if ("2".equals(co.getOrderState())) {
				holder.tv_payState.setText("退货中");
			} else if ("3".equals(co.getOrderState())) {
				holder.tv_payState.setText("退货完成");
			} else if ("5".equals(co.getOrderState())) {
				holder.tv_payState.setText("退款中");
			} else if ("6".equals(co.getOrderState())) {
				holder.tv_payState.setText("退款完成");
			}else if ("7".equals(co.getOrderState())) {
				holder.tv_payState.setText("团购订单");
			} else {
				holder.tv_payState.setText("");
			}
		}
	}

	class Holder {
		LinearLayout lookDetails;
		TextView tv_orderNo, tv_data, tv_time, tv_type, tv_customer,
				tv_customerPhone, tv_sheetQty, tv_sheetAmt, tv_dispatchAmt,
				tv_address, tv_payState;
		LinearLayout round;
		RelativeLayout item_center;
		RelativeLayout rl_gg;
	}
}
