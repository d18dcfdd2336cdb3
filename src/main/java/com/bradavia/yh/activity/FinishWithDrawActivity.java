package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 提现完成
 */
public class FinishWithDrawActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_finishwithdraw);
		setTitleText("交易完成");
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
