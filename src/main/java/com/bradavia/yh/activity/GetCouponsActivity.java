package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 领取优惠券
 */
public class GetCouponsActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.coupons_activity);
		setTitleText("领取优惠券");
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
