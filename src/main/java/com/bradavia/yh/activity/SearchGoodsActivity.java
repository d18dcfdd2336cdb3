package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 搜索商品
 */
public class SearchGoodsActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_searchproduct);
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
