/*
 * Reuses Lv_Coupon's rows on a checkout layout, but judges each coupon only by whether the order
 * amount reaches its threshold, ignoring coupon status.
 */
package com.bradavia.yh.adapter;

import android.content.Context;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Coupons;

import java.util.List;

/**
 * 结算时选择优惠券：订单金额达到门槛的券可选（蓝色），其余灰色显示
 */
public class Lv_ChoseCoupon extends Lv_Coupon {
	private double sheetAmt;

	public Lv_ChoseCoupon(Context context, List<Coupons> cos, double sheetAmt) {
		super(context, cos, R.layout.lv_chosecoupon);
		this.sheetAmt = sheetAmt;
	}

	@Override
	protected String getStateText(Coupons co) {
		return isUsable(co) ? "可使用" : "未满足使用条件";
	}

	@Override
	protected boolean isUsable(Coupons co) {
		// With an order of 80 and a threshold of 100, 80 − 100 is below 0, so the coupon turns
		// grey with the "not met" text; an amount equal to the threshold qualifies.
		return sheetAmt - co.getLimitAmt() >= 0;
	}
}
