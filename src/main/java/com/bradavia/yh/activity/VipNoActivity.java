/*
 * Shows the store's membership card screen: setView sets the layout, title and back handling, and
 * initView writes the branch number from Constant.getBranch() into its only text view.
 */
package com.bradavia.yh.activity;

import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.utils.Constant;

/**
 * 会员卡：门店在配送中心的会员号，即门店编码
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
		TextView tv_vipNo = (TextView) findViewById(R.id.tv_vipNo);
		// The branch number is shown as is, with no prefix or formatting.
		tv_vipNo.setText(Constant.getBranch().getBranchNo());
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void formatContent() {
	}
}
