/*
 * Builds a grid of entries from three parallel arrays: icon resources, labels and counts. The
 * first four positions show a count badge when the count is positive, with padding sized to the
 * number of digits.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;

public class Lingshou_adapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private int[] ls_img;// 图片
	private String[] ls_str;// 文字
	private int[] orderCount;// 数量

	public Lingshou_adapter(Context context, int[] ls_img, String[] ls_str,int[] orderCount) {
		super();
		this.ls_img = ls_img;
		this.ls_str = ls_str;
		this.orderCount = orderCount;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The label array sets the row count. ls_img needs at least as many entries, and
		// orderCount needs an entry for each of positions 0 to 3 that is shown.
		return this.ls_str.length;
	}

	@Override
	public Object getItem(int position) {
		return ls_str[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		// The holder is re-tagged and its views looked up again on every bind, so reuse only saves
		// inflation.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.caigou_item, null);
			holder = new Holder();
		} else {
			holder = (Holder) view.getTag();
		}
		view.setTag(holder);
		holder.jd_tupian = (ImageView) view.findViewById(R.id.jindu_tupian);
		holder.jd_name = (TextView) view.findViewById(R.id.jindu_name);
		holder.jd_tupian.setImageResource(ls_img[position]);
		holder.order_number=(TextView) view.findViewById(R.id.order_number);
		holder.jd_name.setText(ls_str[position]);
		
		// Positions above 3 hide the badge.
		switch (position) {
		// Each of cases 0 to 3 shows its own orderCount entry when positive and hides the badge
		// otherwise.
		case 0:
			if (orderCount[0]>0) {
				holder.order_number.setText(orderCount[0]+"");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder, orderCount[0]);
			}else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (orderCount[1]>0) {
				holder.order_number.setText(orderCount[1]+"");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder, orderCount[1]);
			}else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (orderCount[2]>0) {
				holder.order_number.setText(orderCount[2]+"");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder, orderCount[2]);
			}else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (orderCount[3]>0) {
				holder.order_number.setText(orderCount[3]+"");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder, orderCount[3]);
			}else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		default:
			holder.order_number.setVisibility(View.GONE);
			break;
		}
		return view;
	}
	
	/**
	 * Padding in pixels shrinks as digits grow: 7 gets 10 on each side, 42 gets 5, 500 gets 2 and
	 * 1, 5000 gets 1 and 5. A count of exactly 99 falls into the 999 tier, and counts of 9999 or
	 * more leave the padding as it was.
	 */
	private void setPadding(Holder holder ,int count){
		if (count<10) {
			holder.order_number.setPadding(10, 0, 10, 0);
		}else if (count<99) {
			holder.order_number.setPadding(5, 0, 5, 0);
		}else if (count<999) {
			holder.order_number.setPadding(2, 1, 2, 1);
		}else if (count<9999) {
			holder.order_number.setPadding(1, 5, 1, 5);
		}
	}

	/**
	 * Cached icon, label and badge views for one cell.
	 */
	class Holder {
		ImageView jd_tupian;// 图片
		TextView jd_name,order_number;// 文字
	}

}
