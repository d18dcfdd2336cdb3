/*
 * Binds coupon rows showing amount, threshold, validity and a state label, with a blue or grey
 * background. getView asks the overridable getStateText and isUsable for each row, so a subclass
 * can change the rule and the layout, through the protected constructor, without touching the
 * binding.
 */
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
 * 优惠券列表：面额、使用门槛、有效期和状态。可用的券为蓝色，其余为灰色
 */
public class Lv_Coupon extends BaseAdapter {
	private List<Coupons> cos;
	private LayoutInflater inflater;
	private int layout;

	public Lv_Coupon(Context context, List<Coupons> cos) {
		this(context, cos, R.layout.lv_coupon);
	}

	protected Lv_Coupon(Context context, List<Coupons> cos, int layout) {
		this.cos = cos;
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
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
			// The layout comes from the constructor, but it must contain the four view ids below.
			convertView = inflater.inflate(layout, null);
			holder.tv_couponMoney = (TextView) convertView.findViewById(R.id.tv_couponMoney);
			holder.cp_conditions = (TextView) convertView.findViewById(R.id.cp_conditions);
			holder.cp_timeLimit = (TextView) convertView.findViewById(R.id.cp_timeLimit);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_couponMoney.setText("¥" + co.getSubAmt());
		// A threshold of 0 or less is shown as no threshold.
		holder.cp_conditions.setText(co.getLimitAmt() > 0 ? "满" + co.getLimitAmt() + "元可用" : "无门槛");
		holder.cp_timeLimit.setText("有效期: " + co.getStartDate() + " 至 " + co.getEndDate());
		holder.tv_state.setText(getStateText(co));
		// The background is set on every bind, so recycled rows never keep the previous coupon's
		// colour.
		convertView.setBackgroundResource(isUsable(co) ? R.drawable.coupon_blue : R.drawable.coupon_gray);
		return convertView;
	}

	/** 状态：2 未使用，3 已使用，0 已过期 */
	protected String getStateText(Coupons co) {
		// Any status other than 2 or 3, including null, shows as expired.
		if ("2".equals(co.getStatus())) {
			return "未使用";
		} else if ("3".equals(co.getStatus())) {
			return "已使用";
		}
		return "已过期";
	}

	protected boolean isUsable(Coupons co) {
		// Only unused coupons are drawn blue here.
		return "2".equals(co.getStatus());
	}

	class Holder {
		TextView tv_couponMoney, cp_conditions, cp_timeLimit, tv_state;
	}
}
