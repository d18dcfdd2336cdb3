package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 首单特价
 */
public class FirstSpecialOfferActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_firstspecial);
		setTitleText("首单特价");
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
