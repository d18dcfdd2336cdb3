/*
 * Shows one row per string in months. The row at selectIndex gets a blue rounded background, white
 * date text and blue secondary labels; every other row gets a plain background and gray text. Only
 * the date label is given text here, and the two other labels are only recoloured. The caller
 * picks a row with setSelectIndex and then redraws.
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

public class EvaluationAdapter extends BaseAdapter {
	private LayoutInflater layoutinfa;
	private String[] months;

	public EvaluationAdapter(Context context, String[] months) {
		this.months = months;
		layoutinfa = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// months must not be null, since its length is the row count.
		return months.length;
	}

	/**设置选中第几个*/
	public void setSelectIndex(int index) {
		// Does not refresh by itself; call notifyDataSetChanged afterwards.
		selectIndex = index;
	}
	@Override
	public Object getItem(int position) {
		return months[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 记录位置 实现点击颜色不变
	private int selectIndex = 0;//设置首次进入默认选中第一个item
	   
	int pos;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(view ==null){
		view = layoutinfa.inflate(R.layout.lv_evaluation, null);
		}
		// A new Holder is made on every bind and is not stored as a tag, so all four views are
		// looked up each time, recycled views included.
		Holder hol = new Holder();

		hol.tv_date = (TextView) view.findViewById(R.id.tv_date);
		hol.tv_date.setText(months[position]);
		hol.ll_jiyue = (LinearLayout) view.findViewById(R.id.ll_jiyue);
		hol.tv_haopin = (TextView) view.findViewById(R.id.tv_haopin);
		hol.tv_haopinlv = (TextView) view.findViewById(R.id.tv_haopinlv);
		
		// Both branches set the background and all three text colors, so a recycled row drops its
		// earlier look.
		if (position == selectIndex) {
			hol.ll_jiyue.setBackgroundResource(R.drawable.blue_round);
			ColorStateList baiseColor = ColorStateList.valueOf(Color.WHITE);
			ColorStateList bulesColor = ColorStateList.valueOf(0xff0097fe);
			hol.tv_date.setTextColor(baiseColor);
			hol.tv_haopin.setTextColor(bulesColor);
			hol.tv_haopinlv.setTextColor(bulesColor);
		} else {
			hol.ll_jiyue.setBackgroundResource(R.drawable.blue_round_false);

			ColorStateList grayColor = ColorStateList.valueOf(0xff9D9D9E);
			hol.tv_date.setTextColor(grayColor);
			hol.tv_haopin.setTextColor(grayColor);
			hol.tv_haopinlv.setTextColor(grayColor);
		}
		return view;
	}

	class Holder {
		TextView tv_date ;
		LinearLayout ll_jiyue ;
		TextView tv_haopin;
		TextView tv_haopinlv;
	}
}
