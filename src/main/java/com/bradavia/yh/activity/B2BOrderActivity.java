package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 采购订单详情
 */
public class B2BOrderActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_b2border);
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
