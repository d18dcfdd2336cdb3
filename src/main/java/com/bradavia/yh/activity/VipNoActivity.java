package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 会员卡
 */
public class VipNoActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_vipno);
		setTitleText("会员卡");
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
