/*
 * Adapts a list of Bill records to rows showing sheet number, cashier and amount. The caller picks
 * one highlighted row with SetPositionColor and switches the pending-settlement label for every
 * row at once with setBill. getView reads both fields each time a row is bound, so they act as
 * display state shared by all rows.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Bill;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 收银对账单据：单号、收银员、金额。选中的一行高亮；待结算单据标出"待结算"
 */
public class XLV_Bill extends BaseAdapter {
	private Context context;
	private List<Bill> bills;
	private LayoutInflater inflater;
	private int location = -1;// 选中的位置，-1为未选
	private boolean isBill = false;// 待结算单据

	public XLV_Bill(Context context, List<Bill> bills) {
		this.context = context;
		this.bills = bills;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not call notifyDataSetChanged, so the new highlight appears only after the caller
	 * refreshes or the list redraws.
	 */
	public void SetPositionColor(int location) {
		this.location = location;
	}

	public void setBill(boolean isBill) {
		this.isBill = isBill;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list yields zero rows, so the list never asks getItem or getView for a position.
		return bills == null ? 0 : bills.size();
	}

	public Object getItem(int position) {
		return bills.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Bill bill = bills.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.xlv_bill, null);
			holder.tv_billNo = (TextView) convertView.findViewById(R.id.tv_billNo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_billState = (TextView) convertView.findViewById(R.id.tv_billState);
			// The label text is the same for every row, so it is set only when a row is first
			// inflated; recycled rows keep it.
			holder.tv_billState.setText("待结算");
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_billNo.setText(bill.getSheetNo());
		holder.tv_name.setText("收银员: " + bill.getOperId());
		holder.tv_money.setText("¥" + Tools.getDouble2(bill.getSheetAmt()));
		holder.tv_billState.setVisibility(isBill ? View.VISIBLE : View.GONE);
		// White is set explicitly for unselected rows because a recycled view may still carry the
		// highlight from an earlier position; the initial -1 matches no row.
		convertView.setBackgroundColor(position == location
				? context.getResources().getColor(R.color.qianlan) : Color.WHITE);
		return convertView;
	}

	class Holder {
		TextView tv_billNo, tv_name, tv_money, tv_billState;
	}
}
