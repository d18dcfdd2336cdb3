/*
 * Feeds a fixed array of month labels into a list widget, drawing each row as a rounded box
 * holding its label. One row, the one at selectIndex, gets the blue background and white text, and
 * every other row gets the unselected background and gray text. setSelectIndex only stores the
 * index, so the change shows only once the list redraws its rows and getView runs again.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.yh.R;

public class MonthAdapter extends BaseAdapter {

	private String[] months;
	private LayoutInflater layoutinfa;
	/**
	 * Starts at 0, so the first month is highlighted until setSelectIndex is called; no range
	 * check is made, so an index outside the array leaves every row unhighlighted.
	 */
	private int selectIndex = 0;

	public MonthAdapter(Context context, String[] months) {
		this.months = months;
		layoutinfa = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return months.length;
	}

	// 设置选中项
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	@Override
	public Object getItem(int position) {
		return months[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutinfa.inflate(R.layout.lv_home, null);
		}
		// A new Holder and two findViewById lookups run on every call, even for a recycled view,
		// because the holder is never stored as the view's tag.
		Holder holder = new Holder();
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		holder.tv_date.setText(months[position]);
		holder.ll_round = (LinearLayout) convertView.findViewById(R.id.ll_round);
		/** 选中项高亮 **/
		if (position == selectIndex) {
			// Both branches set the background and text color, so a recycled row never keeps the
			// previous row's highlight.
			holder.ll_round.setBackgroundResource(R.drawable.blue_round);
			ColorStateList baiseColor = ColorStateList.valueOf(Color.WHITE);
			holder.tv_date.setTextColor(baiseColor);
		} else {
			holder.ll_round.setBackgroundResource(R.drawable.blue_round_false);
			ColorStateList grayColor = ColorStateList.valueOf(0xff9d9d9e);
			holder.tv_date.setTextColor(grayColor);
		}
		return convertView;
	}

	class Holder {
		TextView tv_date;
		LinearLayout ll_round;
	}

}
