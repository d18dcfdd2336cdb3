/*
 * Fills grid cells from three parallel arrays: a label and an image for each position, plus badge
 * counts in orderNumber. The length of cg_str sets the cell count, so cg_image must be at least as
 * long. orderNumber needs five entries once the grid reaches position 9. A recycled view is
 * reused, but its child views are looked up again on every call.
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

public class Caigou_girdAdapter extends BaseAdapter {
	private LayoutInflater layoutinfa;
	private String[] cg_str;
	private int[] cg_image;
	private int[] orderNumber;
	public Caigou_girdAdapter(Context context, String[] cg_str, int[] cg_image,int[] orderNumber) {
		layoutinfa = LayoutInflater.from(context);
		this.cg_str = cg_str;
		this.cg_image = cg_image;
		this.orderNumber = orderNumber;
	}

	@Override
	public int getCount() {

		return cg_str.length;
	}

	@Override
	public Object getItem(int position) {
		return cg_str[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView ;
		if(view == null){
			view = layoutinfa.inflate(R.layout.caigou_item,null);
		}
		// The holder only groups the lookups for this call. It is not stored in the view's tag.
		Holder holder = new Holder();
		holder.jd_tupian = (ImageView) view.findViewById(R.id.jindu_tupian);
		holder.jd_name = (TextView) view.findViewById(R.id.jindu_name);
		holder.jd_tupian.setImageResource(cg_image[position]);
		holder.jd_name.setText(cg_str[position]);
		//订单个数
		holder.order_number = (TextView) view.findViewById(R.id.order_number);
		// Positions map to counts as 4→0, 5→1, 6→2, 7→3 and 9→4. Position 8 and all other
		// positions hide the badge. Each branch sets visibility explicitly, because a recycled
		// view may still show another cell's badge.
		switch (position) {
		case 4:
			//有数据 
			if (orderNumber[0] > 0) {
				holder.order_number.setText(orderNumber[0] + "");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder, orderNumber[0]);
			} else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		case 5:
			if (orderNumber[1] > 0) {
				holder.order_number.setText(orderNumber[1] + "");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder, orderNumber[1]);
			} else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		case 6:
			if (orderNumber[2] > 0) {
				holder.order_number.setText(orderNumber[2] + "");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder, orderNumber[2]);
			} else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		case 7:
			if (orderNumber[3] > 0) {
				holder.order_number.setText(orderNumber[3] + "");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder, orderNumber[3]);
			} else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		case 9:
			if (orderNumber[4] > 0) {
				holder.order_number.setText(orderNumber[4] + "");
				holder.order_number.setVisibility(View.VISIBLE);
				setPadding(holder,(orderNumber[4]));
			} else {
				holder.order_number.setVisibility(View.GONE);
			}
			break;
		default:
			holder.order_number.setVisibility(View.GONE);
			break;
		}
		return view;
	}

	class Holder{
		TextView jd_name;
		ImageView jd_tupian;
		//订单个数
		TextView order_number;
	}

	/**
	 * Padding in pixels shrinks as the count gets more digits: 7 gets 10 on each side, 42 gets 5,
	 * 250 gets 2 with 1 vertical, and 5000 gets 1 with 5 vertical. 99 falls into the third branch.
	 * Counts of 9999 or more leave the view's existing padding unchanged.
	 */
	private void setPadding(Holder holder,int number){
		if (number < 10) {
			holder.order_number.setPadding(10, 0, 10, 0);
		} else if (number < 99) {
			holder.order_number.setPadding(5, 0, 5, 0);
		} else if (number < 999) {
			holder.order_number.setPadding(2, 1, 2, 1);
		} else if (number < 9999) {
			holder.order_number.setPadding(1, 5, 1, 5);
		}
	}

}
