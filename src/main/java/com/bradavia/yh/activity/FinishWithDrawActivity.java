/*
 * Withdrawal result screen. initView reads the amount and bank card from the intent extras and
 * wires two clicks: one opens DetailsActivity and the other closes this screen.
 */
package com.bradavia.yh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradavia.yh.R;

/**
 * 提现完成：显示提现金额和到账的银行卡
 */
public class FinishWithDrawActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_finishwithdraw);
		setTitleText("交易完成");
		setOnback(this);
	}

	@Override
	protected void initView() {
		// Precondition: the intent carries extras; a missing "money" value is concatenated as the
		// text null.
		Bundle bundle = getIntent().getExtras();
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText("¥" + bundle.getString("money"));
		// 没有银行卡时保留布局里的文字
		if (!TextUtils.isEmpty(bundle.getString("bank"))) {
			((TextView) findViewById(R.id.tv_bank)).setText(bundle.getString("bank"));
		}
		findViewById(R.id.tv_stored_detail).setOnClickListener(this);
		((Button) findViewById(R.id.btn_finish)).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void formatContent() {
	}

	@Override
	public void onClick(View v) {
		// Any other click, that is btn_finish, just closes the screen.
		if (v.getId() == R.id.tv_stored_detail) {
			openActivity(DetailsActivity.class, null);
		} else {
			finish();
		}
	}
}
