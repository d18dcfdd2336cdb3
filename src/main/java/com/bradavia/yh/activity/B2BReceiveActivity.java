/*
 * Reuses the order detail screen with its own layout and title, and switches detailLayout so each
 * goods row also lists the received count.
 */
package com.bradavia.yh.activity;

import com.bradavia.yh.R;

/**
 * 采购订单收货（已发货、已完成的订单）：同订单详情，明细另列实收数量
 */
public class B2BReceiveActivity extends B2BOrderActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_b2breceive);
		setTitleText("收货详情");
		setOnback(this);
		detailLayout = R.layout.b2breceive_detail;
	}
}
