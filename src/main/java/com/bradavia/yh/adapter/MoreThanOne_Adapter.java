/*
 * Shows a list of goods with price, spec, stock and promotion badges, and lets the user raise or
 * lower each quantity, keeping the cart in the shared list Constant.buyGoodss. For each row
 * getView first swaps the listed item for its matching cart entry, so counts survive scrolling. It
 * then refreshes stock from Constant.gss, adjusts the purchase limit and price from delivery type
 * and active promotions, writing them into the Goods object itself, and fills the recycled views.
 * The plus and minus handlers let JiaJian change the count, then getbuyGoodses adds, updates or
 * removes the cart entry, and setJianVi redraws the row and recomputes the totals into the two
 * views given to the constructor.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ImageLoad;
import com.bradavia.yh.utils.JiaJian;
import com.bradavia.yh.utils.Tools;

import java.util.List;

public class MoreThanOne_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<Goods> goods;
	/**
	 * Total amount and total count views owned by the caller; Tools.countPrice rewrites them after
	 * each plus or minus click.
	 */
	private TextView total_moneny;
	private TextView total_num;

	public MoreThanOne_Adapter(Context context, List<Goods> goods,
			TextView total_moneny, TextView total_num) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.goods = goods;
		this.total_moneny = total_moneny;
		this.total_num = total_num;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getGoods may return the cart's own instance, so every setter below and the click
		// handlers change the cart entry, not only the listed item.
		final Goods good = getGoods(this.goods.get(position));

		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.mto_item, null);
			// 图片
			holder.image = (ImageView) convertView
					.findViewById(R.id.mto_image);
			// 规格
			holder.gd_supp = (TextView) convertView.findViewById(R.id.goods_supplySpec);
			// 商品名称
			holder.gd_name = (TextView) convertView.findViewById(R.id.goods_name);
			// 单位
			holder.gd_units = (TextView) convertView.findViewById(R.id.goods_units);
			// 单价
			holder.gd_unit_price = (TextView) convertView.findViewById(R.id.goods_unit_price);
			// 加号
			holder.jia = (LinearLayout) convertView.findViewById(R.id.number_jia);
			// 减号
			holder.jian = (LinearLayout) convertView.findViewById(R.id.number_jian);
			// 商品详情
			holder.ll_toDetail = (LinearLayout) convertView.findViewById(R.id.ll_toDetail);
			// 数量
			holder.number = (TextView) convertView.findViewById(R.id.tv_count);
			//补货中
			holder.tv_replenishing = (TextView) convertView.findViewById(R.id.tv_replenishing);
			
			holder.tv_stocktype = (TextView) convertView.findViewById(R.id.tv_stocktype);

			holder.tv_maxSupplyQty = (TextView) convertView.findViewById(R.id.tv_maxSupplyQty);
			
			holder.tv_minSupplyQty = (TextView) convertView.findViewById(R.id.tv_minSupplyQty);
			holder.ll_changeGoodsNo = (LinearLayout)convertView.findViewById(R.id.ll_changeGoodsNo);
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			// The holder is stored as the tag so recycled rows skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 库存检查
		String qty = Constant.gss.get(good.getItemNo());
		// Stock comes from the shared map keyed by item number; a missing or negative entry
		// becomes 0.0, e.g. "-3" gives 0.0. Double.parseDouble throws NumberFormatException on
		// text that is not a number.
		if (qty != null) {
			if (Double.parseDouble(qty) >= 0) {
				good.setStockQty(Double.parseDouble(qty));
			} else {
				good.setStockQty(0.0);
			}
		} else {
			good.setStockQty(0.0);
		}
		//限购
		String xiangou ="限购: "+good.getMaxSupplyQty();
		// xiangou is built before these changes, so the label shows the raw limit. With delivery
		// type 3 a limit of 0 or less becomes Integer.MAX_VALUE, and with type 2 it becomes the
		// stock cut to an int, e.g. stock 12.7 gives 12.
		if (good.getMaxSupplyQty() <= 0 && "3".equals(good.getDeliveryType())) {
			good.setMaxSupplyQty(Integer.MAX_VALUE);
		}
		if (good.getMaxSupplyQty() <= 0 && "2".equals(good.getDeliveryType())) {
			good.setMaxSupplyQty((int)good.getStockQty());
		}
		// The limit label hides whenever the limit equals Integer.MAX_VALUE or the int stock,
		// which includes a set limit that happens to match it, e.g. limit 5 with stock 5.0.
		if ((good.getMaxSupplyQty() == Integer.MAX_VALUE || good.getMaxSupplyQty() == (int)good.getStockQty())) {
			holder.tv_maxSupplyQty.setVisibility(View.GONE);
		}else {
			holder.tv_maxSupplyQty.setVisibility(View.VISIBLE);
		}
		
		
		String path = "";
		// imageUrl is used when present; otherwise a picUrl of at least 7 characters supplies its
		// first comma-separated name under the item's upload folder. Every "-1" becomes "-0", e.g.
		// picUrl "a-1.jpg,b.jpg" gives the base URL + "/upload/images/bdItemInfo/" + itemNo +
		// "/a-0.jpg". With neither, path stays empty and is still passed to ImageLoad.
		if (!TextUtils.isEmpty(good.getImageUrl())) {
			path =  good.getImageUrl().replaceAll("-1", "-0");
			
		} else {
			if (!TextUtils.isEmpty(good.getPicUrl())
					&& good.getPicUrl().length() >= 7) {
				String picUrl = "";
				if (good.getPicUrl().contains(",")) {
					picUrl = good.getPicUrl().split(",")[0];
				} else {
					picUrl = good.getPicUrl();
				}
				picUrl = picUrl.replaceAll("-1", "-0");
				path = Constant.getBaseUrl() + "/upload/images/bdItemInfo/"
						+ good.getItemNo() + "/" + picUrl;
			}

		}
		ImageLoad.getImageCache(path, holder.image);
		// 商品名称
		holder.gd_name.setText(good.getItemName());
		// 规格
		holder.gd_supp.setText(good.getItemSize());
		// 单位
		holder.gd_units.setText(good.getUnit());
		// 价格
		holder.gd_unit_price.setText("¥"+ Tools.getDouble2(good.getPrice()));
		//起购
		holder.tv_minSupplyQty.setText(""+good.getMinSupplyQty());
		// 购买数量
		if (good.getBuyCount() > 0) {
			// The minus button is INVISIBLE rather than GONE at zero, so the row layout keeps its
			// space.
			holder.number.setTextColor(Color.RED);
			holder.jian.setVisibility(View.VISIBLE);
		} else {
			holder.number.setTextColor(Color.GRAY);
			holder.jian.setVisibility(View.INVISIBLE);
		}
		holder.number.setText(good.getBuyCount() + "");
		// Spec type 2 always shows the change-goods area. For delivery type 2 the replenishing
		// label replaces it when fill state is "1", stock is 0 or less, or stock is below the
		// minimum order, e.g. stock 3 with minimum 5.
		if("2".equals(good.getSpecType())){
			holder.tv_replenishing.setVisibility(View.GONE);
			holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
		}else if ("2".equals(good.getDeliveryType())) {
			if ("1".equals(good.getFillState()) || good.getStockQty() <= 0 || (good.getStockQty() < good.getMinSupplyQty())) {
				holder.tv_replenishing.setVisibility(View.VISIBLE);
				holder.ll_changeGoodsNo.setVisibility(View.GONE);
			}else {
				holder.tv_replenishing.setVisibility(View.GONE);
				holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tv_replenishing.setVisibility(View.GONE);
			holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
		}
		holder.tv_maxSupplyQty.setText(xiangou);
		// The badge is reset first because this view may be recycled from a promoted row.
		holder.iv_promotion.setVisibility(View.GONE);
		//当前时间
		long timestamp = System.currentTimeMillis();
		long startDate = Tools.getTimestamp(good.getStartDate());//开始
		long endDate = Tools.getTimestamp(good.getEndDate());// 结束
		
		// A promotion counts only when the current time falls between the start and end
		// timestamps, inclusive; its first two characters pick the kind, and substring(0, 2)
		// throws on a sheet number shorter than two characters. For "SD" the daily limit and
		// promotion price are written into the Goods, and the price is shown without
		// Tools.getDouble2 formatting.
		if(good.getPromotionSheetNo() != null && (timestamp>=startDate && timestamp<=endDate)){
			String pro = good.getPromotionSheetNo().substring(0, 2);
			if("BG".equals(pro) || "BF".equals(pro)){
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.maizeng);
				holder.tv_maxSupplyQty.setText(xiangou);
			}else if("SD".equals(pro)){
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.special_price);
				holder.tv_maxSupplyQty.setText("当日限购: "+good.getLimitedQty());
				holder.tv_maxSupplyQty.setVisibility(View.VISIBLE);
				good.setMaxSupplyQty(good.getLimitedQty());
				good.setPrice(good.getPromotionPrice());
				holder.gd_unit_price.setText("¥"+good.getPrice());
			}
		}
		//团购价格
		if(good.getFsPromotionSheetNo() != null && "0".equals(good.getBuyflag())){
			// Group-buy pricing needs a group promotion sheet and buy flag "0" and ignores the
			// dates; it runs after the SD branch, so its price wins when both apply.
			good.setPrice(good.getPromotionPrice());
			holder.iv_promotion.setVisibility(View.VISIBLE);
			holder.iv_promotion.setBackgroundResource(R.drawable.special_price);
			holder.gd_unit_price.setText("¥"+good.getPromotionPrice());
		}
		
		
		// Stock types "0" to "3" each set a label and color; null or any other value hides the
		// label.
		if(good.getStockType() == null){
			holder.tv_stocktype.setVisibility(View.GONE);
		}else {
			holder.tv_stocktype.setVisibility(View.VISIBLE);
			if(good.getStockType().equals("0")){
				holder.tv_stocktype.setText("常温");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.normal));
			}else if (good.getStockType().equals("1")) {
				holder.tv_stocktype.setText("冷藏");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengcang));
			}else if (good.getStockType().equals("2")) {
				holder.tv_stocktype.setText("冷冻");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengdong));
			}else if (good.getStockType().equals("3")) {
				holder.tv_stocktype.setText("生鲜");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.fresh));
			}else{
				holder.tv_stocktype.setVisibility(View.GONE);
			}
				
		}
				
		// 点击加号
		holder.jia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// JiaJian changes the count on good in place; the cart is then synced with that
				// new count before the row is redrawn.
				JiaJian.jia(good, context);

				// 添加商品到购物车
				getbuyGoodses(good.getBuyCount(), good);
				setJianVi(holder, good);
			}
		});
		// 点击减号
		holder.jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JiaJian.jian(good, context);
				// 添加商品到购物车
				getbuyGoodses(good.getBuyCount(), good);
				setJianVi(holder, good);
			}
		});
		// 查看一个商品
		holder.ll_toDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen gets only the item number as the "itemNo" extra.
				Intent intent = new Intent(context, GoodsDetail.class);
				intent.putExtra("itemNo", good.getItemNo());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 查看和更新是否有商品已经选择了
	 */
	private Goods getGoods(Goods good) {

		// Returns the cart entry with the same item number in place of the passed item. An empty
		// cart resets the item's count to 0, while a non-empty cart with no match leaves the
		// item's count as it was.
		if (!Constant.buyGoodss.isEmpty()) {
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				if (good.getItemNo().equals(
						Constant.buyGoodss.get(i).getItemNo())) {
					good = Constant.buyGoodss.get(i);
					break;
				}
			}
		} else {
			good.setBuyCount(0);
		}
		return good;

	}

	/**
	 * 添加商品到购物车中去
	 */
	private void getbuyGoodses(int buyCount, Goods good) {
		// The first positive count into an empty cart is added directly. Otherwise a matching item
		// number is updated, or removed when the count is 0, and the method returns; an unmatched
		// item is appended only when its count is positive, e.g. the first plus on a new item
		// while other items are in the cart.
		if (buyCount > 0 && Constant.buyGoodss.size() == 0) {
			Constant.buyGoodss.add(good);
		} else {
			for (int j = 0; j < Constant.buyGoodss.size(); j++) {
				if (Constant.buyGoodss.get(j).getItemNo()
						.equals(good.getItemNo())) {
					if (buyCount == 0) {
						Constant.buyGoodss.remove(Constant.buyGoodss.get(j));
					} else {
						Constant.buyGoodss.get(j).setBuyCount(buyCount);
					}
					return;
				}
			}
			if (!Constant.buyGoodss.contains(good) && buyCount > 0) {
				Constant.buyGoodss.add(good);
			}

		}
	}

	/**
	 * 更改购买数量
	 */
	private void setJianVi(Holder h, Goods good) {
		// Repeats getView's count styling for one row, then recomputes the totals over the whole
		// cart rather than just this item.
		if (good.getBuyCount() > 0) {
			h.number.setTextColor(Color.RED);
			h.jian.setVisibility(View.VISIBLE);
		} else {
			h.number.setTextColor(Color.GRAY);
			h.jian.setVisibility(View.INVISIBLE);
		}
		h.number.setText(good.getBuyCount() + "");
		// 总数和总价
		Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 0);
	}

	class Holder {
		// 图片
		ImageView image;
		// 规格
		TextView gd_supp;
		// 商品名称
		TextView gd_name;
		// 单位
		TextView gd_units;
		// 单价
		TextView gd_unit_price;
		// 加号
		LinearLayout jia;
		// 减号
		LinearLayout jian;
		// 商品详情
		LinearLayout ll_toDetail;
		// 数量
		TextView number;
		//补货中等字样
		TextView tv_replenishing;
		//温度
		TextView tv_stocktype;
		//限购
		TextView tv_maxSupplyQty;
		
		//起购
		TextView tv_minSupplyQty;
		
		/**
		 * Toggled opposite to tv_replenishing: visible when the item can be ordered.
		 */
		LinearLayout ll_changeGoodsNo;
		
		/**
		 * Promotion badge, hidden unless a dated promotion or group buy applies.
		 */
		ImageView iv_promotion;
	}

}
