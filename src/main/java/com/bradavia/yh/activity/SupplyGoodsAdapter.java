/*
 * Lists one direct-delivery supplier's goods with the same rows and plus and minus buttons as
 * Goods_Adapter. It overrides setText so the total shown adds up only the cart entries whose
 * supcustNo matches this supplier.
 */
package com.bradavia.yh.activity;

import android.content.Context;
import android.widget.TextView;

import com.bradavia.yh.adapter.Goods_Adapter;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 直配供应商的商品列表：行与加减号同Goods_Adapter，合计只算该供应商的商品
 */
public class SupplyGoodsAdapter extends Goods_Adapter {

	/** 加入购物车的动画，由直配进货界面实现 */
	public interface SupAnimListener extends Goods_Adapter.AnimListener {
	}

	private TextView count_moneny;
	private String supcustNo;

	public SupplyGoodsAdapter(List<Goods> goodses, Context context, TextView count_moneny, String supcustNo) {
		// Type 2 and null totals mean the base adapter only keeps count_moneny, as its car_num
		// view, and the spec dialog also reports to it.
		super(goodses, context, null, null, 2, count_moneny);
		this.count_moneny = count_moneny;
		this.supcustNo = supcustNo;
	}

	public void setSupAnimListener(SupAnimListener supAnimListener) {
		setAnimListener(supAnimListener);
	}

	@Override
	protected void setText() {
		double money = 0;
		for (Goods goods : Constant.buyGoodss) {
			// Cart entries for other suppliers are skipped, so with two of this supplier's items
			// at 3 × 2.5 and 1 × 4 the label shows 11.5 formatted by Tools.getDouble2.
			if (supcustNo.equals(goods.getSupcustNo())) {
				money += goods.getBuyCount() * goods.getPrice();
			}
		}
		count_moneny.setText("¥" + Tools.getDouble2(money));
	}
}
