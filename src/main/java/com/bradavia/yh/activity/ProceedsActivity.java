/*
 * Month picker for payment records: a list of twelve month names with the current month
 * preselected, and a year label that steps down freely and steps up only as far as the current
 * year. The selection lives in the adapter and the year in the year field.
 */
package com.bradavia.yh.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.adapter.ProceedsAdapter;

import java.util.Calendar;

/**
 * 回款明细：按月份选看，年份可前后切换（不超过今年）
 */
public class ProceedsActivity extends BaseActivity {
	private ListView lv_proceeds;
	private ProceedsAdapter adapter;
	private TextView tv_shouyi_year;
	private ImageView iv_shouyi_jian, iv_shouyijia;
	private String[] months = { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "十一月", "十二月" };
	/**
	 * Starts at the current year; the down button has no lower bound, and the up button compares
	 * against the year read fresh on each click.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);

	@Override
	protected void setView() {
		setContentView(R.layout.activity_proceeds);
		setTitleText("回款明细");
		setOnback(this);
	}

	@Override
	protected void initView() {
		lv_proceeds = (ListView) findViewById(R.id.lv_proceeds);
		tv_shouyi_year = (TextView) findViewById(R.id.tv_shouyi_year);
		iv_shouyi_jian = (ImageView) findViewById(R.id.iv_shouyi_jian);
		iv_shouyijia = (ImageView) findViewById(R.id.iv_shouyijia);
		adapter = new ProceedsAdapter(this, months);
		// Calendar.MONTH is zero-based, matching the index into months; for example, March is 2,
		// which selects the third name.
		adapter.setSelectIndex(Calendar.getInstance().get(Calendar.MONTH));
		lv_proceeds.setAdapter(adapter);
		tv_shouyi_year.setText(year + "");
	}

	@Override
	protected void initData() {
		lv_proceeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored in the adapter and drawn again through
				// notifyDataSetChanged.
				adapter.setSelectIndex(position);
				adapter.notifyDataSetChanged();
			}
		});
		iv_shouyi_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				year--;
				tv_shouyi_year.setText(year + "");
			}
		});
		iv_shouyijia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (year < Calendar.getInstance().get(Calendar.YEAR)) {
					year++;
					tv_shouyi_year.setText(year + "");
				}
			}
		});
	}

	@Override
	protected void formatContent() {
	}
}
