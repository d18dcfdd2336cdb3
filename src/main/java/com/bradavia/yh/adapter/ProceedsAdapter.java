/*
 * Feeds an array of month labels to a list and highlights one row. The row whose position equals
 * selectIndex gets the blue_round background and white text, and every other row gets
 * blue_round_false and gray text. setSelectIndex only stores the index, so the caller must also
 * call notifyDataSetChanged for the new highlight to appear.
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

public class ProceedsAdapter extends BaseAdapter {

	private String[] months;
	private LayoutInflater layoutinfa;
	/**
	 * Defaults to 0, so the first month is highlighted until setSelectIndex is called.
	 */
	private int selectIndex = 0;

	public ProceedsAdapter(Context context, String[] months) {
		this.months = months;
		layoutinfa = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return months.length;
	}

	@Override
	public Object getItem(int position) {
		return months[position];
	}

	public void setSelectIndex(int selectIndex){
		this.selectIndex = selectIndex;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=layoutinfa.inflate(R.layout.lv_proceeds, null);
		}
		// The Holder is never stored as the view's tag, so both views are looked up again on every
		// call.
		Holder holder = new Holder();
		holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
		holder.ll_shouyi=(LinearLayout) convertView.findViewById(R.id.ll_shouyi);
		holder.tv_date.setText(months[position]);
		// Both branches set the background and the text color because a recycled convertView keeps
		// the styling of whatever row it showed before.
		if(position == selectIndex){
			holder.ll_shouyi.setBackgroundResource(R.drawable.blue_round);
			ColorStateList baiseColor = ColorStateList.valueOf(Color.WHITE);
			holder.tv_date.setTextColor(baiseColor);
		}else{
			holder.ll_shouyi.setBackgroundResource(R.drawable.blue_round_false);
			ColorStateList grayColor = ColorStateList.valueOf(0xff9d9d9e);
			holder.tv_date.setTextColor(grayColor);
		}
		return convertView;
	}

	class Holder{
		TextView tv_date;
		LinearLayout ll_shouyi;
	}
}
