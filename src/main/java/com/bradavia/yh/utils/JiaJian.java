/*
 * Steps a goods item's buy count up or down by its order step and writes the new count back into
 * the Goods object before returning it. Increases are bounded by the maximum supply quantity and
 * raised to the minimum order quantity, and a toast is shown at the limits.
 */
package com.bradavia.yh.utils;

import android.content.Context;

import com.bradavia.yh.entity.Goods;

/**
 * 商品数量加减，按订货规格增减，受起订量和最大订货量限制
 */
public class JiaJian {

	/** 加一个订货规格，返回新数量 */
	public static int jia(Goods goods, Context context) {
		// A step of zero or less is forced to 1 and stored on the goods, so later calls see the
		// corrected step too.
		if (goods.getSupplySpec() <= 0) {
			goods.setSupplySpec(1);
		}
		if (goods.getMaxSupplyQty() < goods.getSupplySpec()) {
			Tools.showNewToast(context, "限购小于起订或库存不足");
			return goods.getBuyCount();
		}
		goods.setBuyCount(goods.getBuyCount() + goods.getSupplySpec());
		if (goods.getBuyCount() > goods.getMaxSupplyQty()) {
			// An overshoot is rounded down to a multiple of the step: max 10 and step 3 give
			// 10/3*3 = 9.
			goods.setBuyCount(goods.getMaxSupplyQty() / goods.getSupplySpec() * goods.getSupplySpec());
		}
		// This runs after the cap, so the minimum order quantity is applied even when it is larger
		// than the cap.
		if (goods.getBuyCount() < goods.getMinSupplyQty()) {
			goods.setBuyCount(goods.getMinSupplyQty());
		}
		if (goods.getBuyCount() >= goods.getMaxSupplyQty()) {
			Tools.showNewToast(context, "已达购买上限");
		}
		return goods.getBuyCount();
	}

	/** 减一个订货规格，低于起订量时为0，返回新数量 */
	public static int jian(Goods goods, Context context) {
		if (goods.getSupplySpec() <= 0) {
			goods.setSupplySpec(1);
		}
		goods.setBuyCount(goods.getBuyCount() - goods.getSupplySpec());
		// Falling below the minimum removes the item entirely rather than stopping at the minimum:
		// min 6, step 2, count 6 goes to 4 and then becomes 0.
		if (goods.getBuyCount() < goods.getMinSupplyQty() || goods.getBuyCount() < 0) {
			goods.setBuyCount(0);
		}
		return goods.getBuyCount();
	}
}
