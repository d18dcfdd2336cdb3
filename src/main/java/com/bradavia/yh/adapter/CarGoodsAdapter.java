/*
 * Binds a list of Goods to rows of the store_product_agent_item layout, showing name, size, price,
 * struck-through sale price, a storage-type tag, a promotion badge and a product image. getView
 * inflates a row only when no recycled view is given, caches its child views in a Holder stored as
 * the view's tag, and hands that holder to setData, which fills the shown fields from the Goods at
 * that position. Binding also writes back: for an active SD promotion, setData copies the limited
 * quantity into the Goods' max supply quantity, so the list's items change as rows are drawn.
 */
package com.bradavia.yh.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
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
import com.bradavia.yh.utils.Tools;

import java.util.List;

public class CarGoodsAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount reports 0 when it is null, so the list widget does
	 * not call getItem or getView in that case.
	 */
	private List<Goods> goodses;
	/**
	 * Used both to inflate rows and to resolve the storage-type color resources.
	 */
	private Activity activity;

	public CarGoodsAdapter(Activity activity, List<Goods> goodses) {
		this.activity = activity;
		this.goodses = goodses;
	}

	@Override
	public int getCount() {
		return goodses == null ? 0 : goodses.size();
	}

	@Override
	public Object getItem(int position) {
		return goodses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		final Goods goods = goodses.get(position);

		// Children are looked up only for a freshly inflated row; a recycled row reuses the Holder
		// from its tag, so setData must reset every field it touches on each call.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.store_product_agent_item, null);
			holder = new Holder();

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
			holder = (Holder) convertView.getTag();
		}

		setData(holder, goods, position);

		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs once per inflated view rather than on
	 * every bind.
	 */
	class Holder {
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

	/**
	 * Fills one row from goods; the row may be recycled, so each branch sets visibility explicitly
	 * instead of relying on the layout's defaults.
	 */
	private void setData(Holder holder, Goods goods, int position) {
		holder.goodsName.setText(goods.getItemName());
		holder.goodsGuige.setText(goods.getItemSize());
		holder.pl_numMoneny1.setText("¥ " + goods.getPrice());
		holder.p1_numOldMoney1.setText("¥ " + goods.getSalePrice());
		holder.p1_numOldMoney1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// Codes "0" to "3" each get their own label and color resource; null or any other code
		// hides the tag, and VISIBLE is set first because a recycled row may have been hidden.
		if (goods.getStockType() == null) {
			holder.tv_stocktype.setVisibility(View.GONE);
		} else {
			holder.tv_stocktype.setVisibility(View.VISIBLE);
			if (goods.getStockType().equals("0")) {
				holder.tv_stocktype.setText("常温");
				holder.tv_stocktype.setTextColor(activity.getResources().getColor(R.color.normal));
			} else if (goods.getStockType().equals("1")) {
				holder.tv_stocktype.setText("冷藏");
				holder.tv_stocktype.setTextColor(activity.getResources().getColor(R.color.lengcang));
			} else if (goods.getStockType().equals("2")) {
				holder.tv_stocktype.setText("冷冻");
				holder.tv_stocktype.setTextColor(activity.getResources().getColor(R.color.lengdong));
			} else if (goods.getStockType().equals("3")) {
				holder.tv_stocktype.setText("生鲜");
				holder.tv_stocktype.setTextColor(activity.getResources().getColor(R.color.fresh));
			} else {
				holder.tv_stocktype.setVisibility(View.GONE);
			}
		}

		long now = System.currentTimeMillis();
		long startTime = Tools.getTimestamp(goods.getStartDate());
		long endTime = Tools.getTimestamp(goods.getEndDate());
		// The badge is hidden before any checks so a recycled row does not keep the previous
		// item's icon when no promotion applies.
		holder.iv_promotion.setVisibility(View.GONE);
		// The date window is inclusive at both ends, and the first two characters of the sheet
		// number pick the badge: BG or BF show buy_giving, SD shows special_price.
		if (goods.getPromotionSheetNo() != null && now >= startTime && now <= endTime) {
			String name = goods.getPromotionSheetNo().substring(0, 2);
			if ("BG".equals(name) || "BF".equals(name)) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.buy_giving);
			} else if ("SD".equals(name)) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.special_price);
				// Mutates the shared Goods during binding, so the SD limit replaces whatever max
				// supply quantity it held before.
				goods.setMaxSupplyQty(goods.getLimitedQty());
				holder.pl_numMoneny1.setText("¥ " + goods.getPromotionPrice());
			}
		}
		// Checked after the dated promotion and with no date window, so when it matches it
		// overrides the badge and price set above.
		if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {
			holder.iv_promotion.setVisibility(View.VISIBLE);
			holder.iv_promotion.setBackgroundResource(R.drawable.special_price);
			holder.pl_numMoneny1.setText("¥ " + goods.getPromotionPrice());
		}

		// The image address comes from imageUrl when present, otherwise from picUrl; if neither
		// gives one it stays empty.
		String imageUrl = "";
		if (!TextUtils.isEmpty(goods.getImageUrl())) {
			// replaceAll treats "-1" as a regex and replaces every match, so "p-1-12.jpg" becomes
			// "p-0-02.jpg".
			imageUrl = goods.getImageUrl().replaceAll("-1", "-0");
		} else if (!TextUtils.isEmpty(goods.getPicUrl())) {
			// A picUrl shorter than 7 characters is ignored and leaves the address empty.
			if (goods.getPicUrl().length() >= 7) {
				String itemImg = "";
				if (goods.getPicUrl().contains(",")) {
					// For a comma-separated list only the first name is used, e.g. "a-1.jpg,b.jpg"
					// yields "a-1.jpg" before the "-1" rewrite.
					itemImg = goods.getPicUrl().split(",")[0];
				} else {
					itemImg = goods.getPicUrl();
				}
				itemImg = itemImg.replaceAll("-1", "-0");

				imageUrl = Constant.getBaseUrl() + "/upload/images/bdItemInfo/" + goods.getItemNo() + "/" + itemImg;
			}
		}
		// Called on every bind, including with an empty address, so the image view is always
		// handed to ImageLoad.
		ImageLoad.getImageCache(imageUrl, holder.iv_picture);

	}

}
