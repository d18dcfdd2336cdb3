package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 采购订单收货
 */
public class B2BReceiveActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_b2breceive);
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
