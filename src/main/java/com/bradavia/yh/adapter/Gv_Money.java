/*
 * Shows amount strings from two parallel lists in a grid, with one cell per entry of moneys and a
 * coupon amount under each one except the last.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;

import java.util.List;

public class Gv_Money extends BaseAdapter {
	private List<String> moneys;
	private List<String> couponMoneys;
	private LayoutInflater inflater;
	public Gv_Money(List<String> moneys,List<String> couponMoneys,Context context) {
		this.moneys = moneys;
		this.couponMoneys = couponMoneys;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return moneys == null ? 0 :moneys.size() ;
	}

	public Object getItem(int position) {
		return moneys.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a fresh view on every call and ignores the recycled one. couponMoneys must be at
	 * least as long as moneys, or get throws.
	 */
	public View getView(int position, View h, ViewGroup parent) {
			View v= inflater.inflate(R.layout.gv_money, null);
		     TextView tv_money = (TextView)v.findViewById(R.id.tv_money);
		     TextView tv_couponMoney = (TextView)v.findViewById(R.id.tv_couponMoney);
		     tv_money.setText(moneys.get(position));
		     tv_couponMoney.setText(couponMoneys.get(position));
			// The last cell shows only its amount; with four amounts, position 3 hides its coupon
			// text.
			if(position == moneys.size() - 1){
				tv_couponMoney.setVisibility(View.GONE);
			}
			return v;
	}
	
	


}
