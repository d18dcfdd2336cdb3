/*
 * Coupon page built on IntegralExchangeActivity: after the parent sets url, initData swaps the
 * page path so the same screen loads the coupon page.
 */
package com.bradavia.yh.activity;

/**
 * 领取优惠券：配送中心的领券网页，与积分商城同一布局、同一下拉刷新和网页桥(jsObj)，只是页面不同
 */
public class GetCouponsActivity extends IntegralExchangeActivity {

	@Override
	protected void setView() {
		super.setView();
		setTitleText("领取优惠券");
	}

	@Override
	protected void initData() {
		super.initData();
		url = url.replace("/supplyapp/hot_pv.html?", "/supplyapp/coupons.html?");
	}
}
