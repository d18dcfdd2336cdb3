package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 零售订单详情
 */
public class IndentActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_indent);
		setTitleText("订单详情");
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
