/*
 * Lets the user pick a month from a fixed twelve-month list and step a year label up or down with
 * two image buttons. The month list only tracks the selected index inside the adapter. Each year
 * button reads the label, parses it as an integer, adjusts it by one and hands the new value to
 * the handler, which writes it back to the label.
 */
package com.bradavia.yh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.adapter.EvaluationAdapter;

public class EvaluationActivity extends BaseActivity {
	private ListView lv_evaluation;
	private EvaluationAdapter monthAdapter;
	private ImageView iv_haopingjia;
	private ImageView iv_haopingjian;
	private TextView tv_haopingyear;

	private String year;

	private String[] months = { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "十一月", "十二月" };

	/**
	 * Writes msg.obj as text into the year label, on the thread that created the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			tv_haopingyear.setText(msg.obj.toString());
		};
	};

	@Override
	protected void setView() {
		setContentView(R.layout.activity_evaluation);
		setTitleText("顾客评价");
		setOnback(this);
	}

	@Override
	protected void initView() {
		lv_evaluation = (ListView) findViewById(R.id.lv_evaluation);
		iv_haopingjia = (ImageView) findViewById(R.id.iv_pingjiajia);
		iv_haopingjian = (ImageView) findViewById(R.id.iv_pingjiajian);
		tv_haopingyear = (TextView) findViewById(R.id.tv_haoping_year);

		monthAdapter = new EvaluationAdapter(EvaluationActivity.this, months);
		lv_evaluation.setAdapter(monthAdapter);
	}

	@Override
	protected void initData() {

		lv_evaluation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter keeps the selected position and redraws to mark it.
				monthAdapter.setSelectIndex(position);
				monthAdapter.notifyDataSetChanged();
			}
		});

		iv_haopingjian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				year = tv_haopingyear.getText().toString();
				// Integer.parseInt throws NumberFormatException if the label text is not a plain
				// integer.
				int i = Integer.parseInt(year);
				i = i - 1;
				Message msg = new Message();
				msg.obj = i;
				handler.sendMessage(msg);
			}
		});
		iv_haopingjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				year = tv_haopingyear.getText().toString();
				int i = Integer.parseInt(year);
				i = i + 1;
				// The year can only rise up to 2016. For example, 2015 becomes 2016, but at 2016 a
				// tap sends no message and the label stays the same.
				if (i <= 2016) {
					Message msg = new Message();
					msg.obj = i;
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void formatContent() {

	}
}
