/*
 * Shows a list of twelve month names with a single highlighted row, and a year label stepped by
 * minus and plus buttons. Both buttons post the new year number to the handler, which writes it
 * back into tv_year.
 */
package com.bradavia.yh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.adapter.MonthAdapter;

public class ReportActivity extends BaseActivity{
	private ListView lv_achievements;
	private LinearLayout ll_dianji;
	private String[] lv_number;
	private String[] lv_sales_str;
	private ImageView iv_jian,iv_jia;
	private TextView tv_year;
	private String[] months;
	private String year;
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_report); 
		setTitleText("营销报表");
		setOnback(this);
	}

	@Override
	protected void initView() {
		lv_achievements = (ListView) findViewById(R.id.lv_achievements);
		ll_dianji = (LinearLayout) findViewById(R.id.ll_round);
		iv_jian = (ImageView) findViewById(R.id.iv_jian);
		iv_jia = (ImageView) findViewById(R.id.iv_jia);
		tv_year = (TextView) findViewById(R.id.tv_year);
		// initData builds the adapter from this array, so it must be set before initData runs.
		months = new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月",
				"十一月", "十二月" };
	}

	
	@Override
	protected void initData() {
		final MonthAdapter monthAdapter = new MonthAdapter(this,months);
		lv_achievements.setAdapter(monthAdapter);
		lv_achievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The new index only shows once notifyDataSetChanged makes the list redraw its
				// rows.
				monthAdapter.setSelectIndex(position);
				monthAdapter.notifyDataSetChanged();
			}
		});
		iv_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				year = tv_year.getText().toString();
				// parseInt throws if the label text is not purely digits; the decrement has no
				// lower bound.
				int i = Integer.parseInt(year);
				i--;
				Message msg = new Message();
				msg.obj = i;
				handler.sendMessage(msg);
			}
		});
		iv_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				year = tv_year.getText().toString();
				int i = Integer.parseInt(year);
				i++;
				// The increment is capped at a fixed year, so pressing plus at that year changes
				// nothing.
				if(i <=2016){
					Message msg = new Message();
					msg.obj = i;
					handler.sendMessage(msg);
				}
			}
		});
	
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The message holds a boxed int, so toString gives the plain year digits.
			tv_year.setText(msg.obj.toString());
		};
	};

	@Override
	protected void formatContent() {
		
	}

}
