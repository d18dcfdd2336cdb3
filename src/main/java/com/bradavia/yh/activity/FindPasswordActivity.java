package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_findpassword);
		setTitleText("找回密码");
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
