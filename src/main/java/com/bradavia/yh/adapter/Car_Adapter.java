/*
 * Shows one group of cart items, picked from the shared Constant.checkgoods by the location index,
 * as rows with a selection checkbox, price, storage tag, promotion badge, stock and plus/minus
 * buy-count controls. Rows are looked up by SparseArray key equal to the row position, and each
 * bind first refreshes that item's stock and purchase limit through getGoods. Selection toggles
 * and the plus/minus buttons write into those shared Goods objects, recompute the totals in moneny
 * and num through Tools.countPriceSpare, and send REFRESHALLMONEY to the handler; selection
 * toggles also resync the select-all checkbox stall. LOAD is sent once, when the last row is first
 * bound.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ImageLoad;
import com.bradavia.yh.utils.JiaJian;
import com.bradavia.yh.utils.Tools;

/** 商品的Adapter */
public class Car_Adapter extends BaseAdapter {
	
	/**分割商品类型*/
	private SparseArray<Goods> list;
	private Context context;
	private LayoutInflater lainf;
	private Handler handler;

	/**
	 * moneny and num receive the group's recomputed total and count after every selection or
	 * quantity change.
	 */
	private TextView moneny;
	private TextView num;
	/**
	 * Select-all checkbox for the group; RefreshisAll keeps it checked only while no item in the
	 * group is deselected.
	 */
	private CheckBox stall;

	/**
	 * Index into Constant.checkgoods; it selects the group for list, for RefreshisAll and for the
	 * totals computed by Tools.countPriceSpare.
	 */
	private int location;

	/** 首次显示到最后一项 */
	public static final int LOAD = -3;
	/** 刷新总金额 */
	public static final int REFRESHALLMONEY = -4;

	/**
	 * Ensures LOAD is sent only once per adapter, even though the last row is rebound on every
	 * scroll back to it.
	 */
	private boolean isFisrt = true;

	/**
	 * The group is read once into list; the row click handler and RefreshisAll look it up again in
	 * Constant.checkgoods by location.
	 */
	public Car_Adapter(Context context, TextView moneny, TextView num,
			CheckBox stall, int location,Handler handler) {
		//通过标识位来对当前list是哪一种类型的集合进行判断
		list = Constant.checkgoods.get(location);

		this.context = context;
		this.lainf = LayoutInflater.from(context);
		this.moneny = moneny;
		this.num = num;
		this.stall = stall;
		this.location = location;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// Counts entries, while getView and getItem look up by key, so rows resolve correctly only
		// when the keys run from 0 to size minus one.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// SparseArray.get looks up by key, not index, and yields null when no entry has the key
		// equal to position.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//通过list得到数据
		final Goods goods = getGoods(list.get(position));
		
		ViewHolder holder;
		// Inflate and look up children only for a fresh row; recycled rows reuse the ViewHolder
		// from their tag.
		if (convertView == null) {
			convertView = lainf.inflate(R.layout.store_product_agent_item, null);

			holder = new ViewHolder();
			holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.goodsGuige = (TextView) convertView.findViewById(R.id.tv_goodsguige);
			holder.pl_numMoneny1 = (TextView) convertView.findViewById(R.id.pl_numMoneny1);
			holder.p1_numOldMoney1 = (TextView) convertView.findViewById(R.id.old_pl_numMoneny1);
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.jian = (TextView) convertView.findViewById(R.id.number_jian);
			holder.jia = (TextView) convertView.findViewById(R.id.number_jia);
			holder.number = (TextView) convertView.findViewById(R.id.number_total);
			holder.tv_stocktype = (TextView) convertView.findViewById(R.id.tv_stocktype);
			holder.tv_stockQty = (TextView) convertView.findViewById(R.id.tv_stockQty);
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			holder.iv_movement = (ImageView) convertView.findViewById(R.id.iv_movement);
			holder.iv_selector_shop = (CheckBox) convertView.findViewById(R.id.iv_selector_shop);
			holder.ll_selector = (LinearLayout) convertView.findViewById(R.id.ll_selector);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//判断是否为勾选状态
		if (goods.getIscheck() == 1) {
			// An ischeck of 1 means the item is deselected; any other value shows the box checked.
			holder.iv_selector_shop.setChecked(false);
		} else {
			holder.iv_selector_shop.setChecked(true);
		}

		//取消选中的事件
		isSelectorOne(holder.ll_selector, holder.iv_selector_shop, position);
		
		//商品具体信息
		holder.goodsName.setText(goods.getItemName());
		// Shows supply spec and size joined by "*", e.g. spec 12 and size "500ml" give "12*500ml".
		holder.goodsGuige.setText(goods.getSupplySpec() + "*" + goods.getItemSize());
		holder.pl_numMoneny1.setText("¥ " + goods.getPrice());
		holder.p1_numOldMoney1.setText("¥ " + goods.getSalePrice());
		holder.p1_numOldMoney1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		//判断商品的存储类型
		if (goods.getStockType() == null) {
			holder.tv_stocktype.setVisibility(View.GONE);
		} else {
			holder.tv_stocktype.setVisibility(View.VISIBLE);
			if (goods.getStockType().equals("0")) {
				holder.tv_stocktype.setText("常温");
				holder.tv_stocktype.setTextColor(context.getResources()
						.getColor(R.color.normal));
			} else if (goods.getStockType().equals("1")) {
				holder.tv_stocktype.setText("冷藏");
				holder.tv_stocktype.setTextColor(context.getResources()
						.getColor(R.color.lengcang));
			} else if (goods.getStockType().equals("2")) {
				holder.tv_stocktype.setText("冷冻");
				holder.tv_stocktype.setTextColor(context.getResources()
						.getColor(R.color.lengdong));
			} else if (goods.getStockType().equals("3")) {
				holder.tv_stocktype.setText("生鲜");
				holder.tv_stocktype.setTextColor(context.getResources()
						.getColor(R.color.fresh));
			} else {
				holder.tv_stocktype.setVisibility(View.GONE);
			}
		}
		
		//判断商品促销类型
		long now = System.currentTimeMillis();
		long startTime = Tools.getTimestamp(goods.getStartDate());
		long endTime = Tools.getTimestamp(goods.getEndDate());
		
		holder.iv_promotion.setVisibility(View.GONE);
		// Same promotion rules as in CarGoodsAdapter: inclusive date window, two-letter sheet
		// prefix, and an SD promotion overwrites the Goods' max supply quantity.
		if (goods.getPromotionSheetNo() != null && now >= startTime && now <= endTime) {
			String name = goods.getPromotionSheetNo().substring(0, 2);
			if ("BG".equals(name) || "BF".equals(name)) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.buy_giving);
			} else if ("SD".equals(name)) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.special_price);
				goods.setMaxSupplyQty(goods.getLimitedQty());
				holder.pl_numMoneny1.setText("¥ " + goods.getPromotionPrice());
			}
		}
		// Applied after the dated check without a date window, so a match overrides its badge and
		// price.
		if (goods.getFsPromotionSheetNo() != null
				&& "0".equals(goods.getBuyflag())) {
			holder.iv_promotion.setVisibility(View.VISIBLE);
			holder.iv_promotion.setBackgroundResource(R.drawable.special_price);
			holder.pl_numMoneny1.setText("¥ " + goods.getPromotionPrice());
		}
		//判断商品库存
		int qty = 9999;
		// Only delivery type "2" shows real stock, truncated to int and capped at 9999: a stock of
		// 12000 shows 9999 and 37.9 shows 37; every other type shows 9999.
		if ("2".equals(goods.getDeliveryType())) {
			qty = (int) goods.getStockQty() > 9999 ? 9999 : (int)goods.getStockQty();
		}
		holder.tv_stockQty.setText("库存:" + qty);

		//获得商品图片的地址
		String imageUrl = "";
		if (!TextUtils.isEmpty(goods.getImageUrl())) {
			// Image address rules match CarGoodsAdapter: imageUrl first with every "-1" rewritten
			// to "-0", otherwise the first picUrl name of at least 7 characters under the base
			// upload path.
			imageUrl = goods.getImageUrl().replaceAll("-1", "-0");
		} else if (!TextUtils.isEmpty(goods.getPicUrl())) {
			if (goods.getPicUrl().length() >= 7) {
				String itemImg = "";
				if (goods.getPicUrl().contains(",")) {
					itemImg = goods.getPicUrl().split(",")[0];
				} else {
					itemImg = goods.getPicUrl();
				}
				itemImg = itemImg.replaceAll("-1", "-0");

				imageUrl = Constant.getBaseUrl()
						+ "/upload/images/bdItemInfo/" + goods.getItemNo() + "/"
						+ itemImg;
			}
		}
		ImageLoad.getImageCache(imageUrl, holder.iv_picture);

		//商品数量
		holder.number.setInputType(InputType.TYPE_CLASS_PHONE);
		holder.number
				.setText(goods.getBuyCount() + "");
		// The minus button and count are only made visible here; they are hidden again by the
		// minus handler when the count drops to 0.
		if (goods.getBuyCount() > 0) {
			holder.jian.setVisibility(View.VISIBLE);
			holder.number.setVisibility(View.VISIBLE);
		}

		// Final copy so the click listeners can update this row's views; listeners are replaced on
		// every bind, so they always match the item now shown.
		final ViewHolder holder1 = holder;
		holder1.jian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// JiaJian works on the shared Goods at this key, and its returned count is shown;
				// totals and the handler refresh follow each press.
				int jianNum = JiaJian.jian(list.get(position), context);
				holder1.number.setText(jianNum + "");
				Tools.countPriceSpare(moneny, num, location);
				handler.sendEmptyMessage(REFRESHALLMONEY);
				if (jianNum == 0) {
					holder1.jian.setVisibility(View.INVISIBLE);
					holder1.number.setVisibility(View.INVISIBLE);
				}

			}
		});
		holder1.jia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// After a plus press the minus button and count are shown again if an earlier
				// minus press hid them at zero.
				int jiaNum = JiaJian.jia(list.get(position), context);
				holder1.number.setText(jiaNum + "");
				Tools.countPriceSpare(moneny, num, location);
				handler.sendEmptyMessage(REFRESHALLMONEY);
				
				if (holder1.jian.getVisibility() == View.INVISIBLE) {
					holder1.jian.setVisibility(View.VISIBLE);
					holder1.number.setVisibility(View.VISIBLE);
				}

			}
		});
		
		// Fires when the last position is bound the first time; the null check lets the adapter be
		// built without a handler for this message.
		if (position == list.size()-1 && isFisrt && handler != null) {
			handler.sendEmptyMessage(LOAD);
			isFisrt = false;
		}
		
		return convertView;
	}

	/**
	 * Returns the same shared SparseArray this adapter reads, not a copy, so changes made through
	 * either are seen by both.
	 */
	public static SparseArray<Goods> getCheckGoods(int location){
		return Constant.checkgoods.get(location);
	}
	
	class ViewHolder {
		/** 商品名称 */
		TextView goodsName;
		/** 商品规格 */
		TextView goodsGuige;
		/** 商品价格 */
		TextView pl_numMoneny1;
		/** 商品原价（划线价） */
		TextView p1_numOldMoney1;

		/** 商品图片 */
		ImageView iv_picture;
		/** 该加入商品消减 */
		TextView jian;
		/** 该类商品总数 */
		TextView number;
		/** 该类商品增加 */
		TextView jia;
		/** 商品品类型 如：冷藏 常温 冷冻 生鲜 */
		TextView tv_stocktype;
		/** 商品库存量 */
		TextView tv_stockQty;

		/** 商品促销类型(赠送，特价) */
		ImageView iv_promotion;
		ImageView iv_movement;

		/** 产品是否选择的标识 */
		CheckBox iv_selector_shop;

		LinearLayout ll_selector;
	}

	/* 选择购物车的商品 */
	public void isSelectorOne(LinearLayout ll_selector, final CheckBox box,
			final int key) {
		// The whole row area toggles selection: it flips the checkbox, stores 1 (deselected) or 0
		// (selected) on the shared Goods at key, then recomputes totals, notifies the handler and
		// resyncs select-all.
		ll_selector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (box.isChecked()) {
					box.setChecked(false);
					Constant.checkgoods.get(location).get(key).setIscheck(1);
					Tools.countPriceSpare(moneny, num, location);
					handler.sendEmptyMessage(REFRESHALLMONEY);
					RefreshisAll();
				} else {
					box.setChecked(true);
					Constant.checkgoods.get(location).get(key).setIscheck(0);
					Tools.countPriceSpare(moneny, num, location);
					handler.sendEmptyMessage(REFRESHALLMONEY);
					RefreshisAll();
				}
			}
		});
	}

	private void RefreshisAll() {
		// Walks keys 0 to size minus one and unchecks select-all on the first deselected item;
		// only when none is found is it checked.
		for (int i = 0; i < Constant.checkgoods.get(location).size(); i++) {
			if (Constant.checkgoods.get(location).get(i).getIscheck() == 1) {
				stall.setChecked(false);
				return;
			}
		}
		stall.setChecked(true);
	}

	//设置商品的库存和最大可购买量
	private Goods getGoods(Goods goods) {

		/********* 设置该商品的真实库存 ***********/
		String stocks = Constant.gss.get(goods.getItemNo());
		// Stock comes from Constant.gss keyed by item number; a missing or negative value becomes
		// 0, so "12.7" stores 12.7 and "-3" stores 0.
		if (stocks != null && Double.parseDouble(stocks) >= 0) {
			goods.setStockQty(Double.parseDouble(stocks));
		} else {
			goods.setStockQty(0);
		}
		/********* 设置商品的最大可购买量 ***********/
		if (goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())) {
			/** 配送类型3：不限制数量 */
			goods.setMaxSupplyQty(Integer.MAX_VALUE);
		} else if (goods.getMaxSupplyQty() <= 0
				&& "2".equals(goods.getDeliveryType())) {
			/** 配送类型2：最大可供货量为库存 */
			goods.setMaxSupplyQty((int) goods.getStockQty());
		} else if (goods.getMaxSupplyQty() <= 0) {
			/** 其他未设置限购的：不限制数量 */
			goods.setMaxSupplyQty(Integer.MAX_VALUE);
		}
		// A max supply quantity of 0 or less is filled in: delivery type "2" uses stock truncated
		// to int (12.7 gives 12), any other type gets Integer.MAX_VALUE; once positive, it is kept
		// on later binds.
		return goods;
	}

}
