package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 回款明细
 */
public class ProceedsActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_proceeds);
		setTitleText("回款明细");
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
