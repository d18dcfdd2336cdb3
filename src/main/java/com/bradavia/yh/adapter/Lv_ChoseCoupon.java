package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Coupons;

import java.util.List;

/**
 * 结算时选择优惠券：订单金额达到门槛的券可选（蓝色），其余灰色显示
 */
public class Lv_ChoseCoupon extends BaseAdapter {
	private List<Coupons> cos;
	private Context context;
	private double sheetAmt;

	public Lv_ChoseCoupon(Context context, List<Coupons> cos, double sheetAmt) {
		this.context = context;
		this.cos = cos;
		this.sheetAmt = sheetAmt;
	}

	public int getCount() {
		return cos == null ? 0 : cos.size();
	}

	public Object getItem(int position) {
		return cos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Coupons co = cos.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_chosecoupon, null);
			holder.tv_couponMoney = (TextView) convertView.findViewById(R.id.tv_couponMoney);
			holder.cp_conditions = (TextView) convertView.findViewById(R.id.cp_conditions);
			holder.cp_timeLimit = (TextView) convertView.findViewById(R.id.cp_timeLimit);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		boolean usable = sheetAmt - co.getLimitAmt() >= 0;
		int color = context.getResources().getColor(usable ? R.color.blue_text : R.color.gray);
		holder.tv_couponMoney.setText("¥" + co.getSubAmt());
		holder.tv_couponMoney.setTextColor(color);
		holder.cp_conditions.setText(co.getLimitAmt() > 0 ? "满" + co.getLimitAmt() + "元可用" : "无门槛");
		holder.cp_conditions.setTextColor(color);
		holder.cp_timeLimit.setText("有效期: " + co.getStartDate() + " 至 " + co.getEndDate());
		holder.tv_state.setText(usable ? "可使用" : "未满足使用条件");
		holder.tv_state.setTextColor(color);
		return convertView;
	}

	class Holder {
		TextView tv_couponMoney, cp_conditions, cp_timeLimit, tv_state;
	}
}
