package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 寻货兑换
 */
public class SearchExchangeActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_search_exchange);
		setTitleText("寻货兑换");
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
