package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 下单成功
 */
public class OrderOkActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_orderok);
		setTitleText("下单成功");
		setOnback(this);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void formatContent() {
	}
}
