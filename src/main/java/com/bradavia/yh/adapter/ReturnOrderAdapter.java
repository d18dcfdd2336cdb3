/*
 * Lists return orders (ReturnMaster) with their sheet number, creation date and time, returned
 * quantity, amount and a state label derived from operType. Rows reuse their inflated views
 * through a Holder kept in the view's tag, and every field is rewritten on each call so that
 * recycled rows show current data.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.ReturnMaster;

import java.util.List;

/**
 * 退货订单适配
 */
public class ReturnOrderAdapter extends BaseAdapter {

	private List<ReturnMaster> returnMasters;
	private LayoutInflater inflater;

	public ReturnOrderAdapter(List<ReturnMaster> returnMasters, Context context) {
		this.returnMasters = returnMasters;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list. getItem and getView still require it to be non-null.
		return returnMasters == null ? 0 : returnMasters.size();
	}

	@Override
	public Object getItem(int position) {
		return returnMasters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReturnMaster master = returnMasters.get(position);
		Holder holder;
		// The holder is built and attached only when a row is first inflated. Recycled rows get it
		// back through getTag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_return_order, null);
			holder.tv_sheetNo = (TextView) convertView
					.findViewById(R.id.tv_sheetNo);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_returnCount = (TextView) convertView
					.findViewById(R.id.tv_returnCount);
			holder.tv_returnMoney = (TextView) convertView
					.findViewById(R.id.tv_returnMoney);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.rl_seeDetail = (RelativeLayout) convertView.findViewById(R.id.rl_seeDetail);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_sheetNo.setText(master.getSheetNo());
		// createDate is cut by position, so it must be at least 19 characters long and shaped like
		// "yyyy-MM-dd HH:mm:ss". Characters 0–9 give the date and 11–18 give the time, and a
		// shorter string throws StringIndexOutOfBoundsException.
		holder.tv_date.setText(master.getCreateDate().substring(0, 10));
		holder.tv_time.setText(master.getCreateDate().substring(11, 19));
		holder.tv_returnCount.setText("退货数量:  " + master.getSheetQty());
		holder.tv_returnMoney.setText("退货金额:  ¥" + master.getSheetAmt());
		int operType = Integer.valueOf(master.getOperType());
		// Codes 2 and 3 share one label. Codes outside 2–9 clear the text.
		switch (operType) {
		case 2:
		case 3:
			holder.tv_state.setText("退货申请中");
			break;
		case 4:
			holder.tv_state.setText("退货申请打回");
			break;
		case 5:
			holder.tv_state.setText("退货申请已审核");
			break;
		case 6:
			holder.tv_state.setText("已指配司机");
			break;
		case 7:
			holder.tv_state.setText("退货回收中");
			break;
		case 8:
			holder.tv_state.setText("退货完成");
			break;
		case 9:
			holder.tv_state.setText("已取消");
			break;
		default:
			holder.tv_state.setText("");
			break;
		}

		// The detail area is hidden on every bind, including on recycled rows.
		holder.rl_seeDetail.setVisibility(View.INVISIBLE);
		holder.rl_seeDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	class Holder {
		private TextView tv_sheetNo;
		private TextView tv_date;
		private TextView tv_time;
		private TextView tv_returnCount;
		private TextView tv_returnMoney;
		private TextView tv_state;
		private RelativeLayout rl_seeDetail;
	}

}
