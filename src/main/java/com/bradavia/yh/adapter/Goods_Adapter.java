/*
 * Binds goods rows for the purchase, favourites and supplier screens and edits the shared cart
 * list Constant.buyGoodss. getView first swaps in the cart's own Goods object through getGoods,
 * then fills in limits, promotions and temperature, and wires the plus and minus buttons. A click
 * changes the count through JiaJian, syncs the cart with setBuyGoodses, redraws the row with
 * setCount and refreshes totals with setText, which subclasses may override. Goods with specType
 * "2" skip this path and open GoodsDialog.
 */
package com.bradavia.yh.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ImageLoad;
import com.bradavia.yh.utils.JiaJian;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.GoodsDialog;

import java.util.List;

/**
 * 商品列表（采购页、收藏页）。加减号修改购物车Constant.buyGoodss并刷新合计；
 * 多规格商品（specType为"2"）在规格对话框里选。
 */
public class Goods_Adapter extends BaseAdapter {

	/** 加入购物车的动画，由界面实现 */
	public interface AnimListener {
		void startAnim(ImageView iv);
	}

	private List<Goods> goodses;
	protected Context context;
	private LayoutInflater inflater;
	private TextView total_moneny, total_num, car_num;
	private int type;// 0:采购主页面；1:收藏；2:供应商
	/**
	 * When null, adding goods plays no animation.
	 */
	private AnimListener animListener;

	public Goods_Adapter(List<Goods> goodses, Context context, TextView total_moneny, TextView total_num,
			int type, TextView car_num) {
		this.goodses = goodses;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.total_moneny = total_moneny;
		this.total_num = total_num;
		this.type = type;
		this.car_num = car_num;
	}

	public void setAnimListener(AnimListener animListener) {
		this.animListener = animListener;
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
		// Using the cart's object means the count shown and changed here is the one held in the
		// cart.
		final Goods goods = getGoods(goodses.get(position));
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.store_product_listview_all, null);
			holder.image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			holder.name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.itemSize = (TextView) convertView.findViewById(R.id.tv_itemSize);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.stocktype = (TextView) convertView.findViewById(R.id.tv_stocktype);
			holder.minSupplyQty = (TextView) convertView.findViewById(R.id.tv_minSupplyQty);
			holder.maxSupplyQty = (TextView) convertView.findViewById(R.id.tv_maxSupplyQty);
			holder.replenishing = (TextView) convertView.findViewById(R.id.tv_replenishing);
			holder.ll_changeGoodsNo = (LinearLayout) convertView.findViewById(R.id.ll_changeGoodsNo);
			holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 没有限购时：配送类型3不限购，类型2以库存为限
		if (goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())) {
			goods.setMaxSupplyQty(Integer.MAX_VALUE);
		}
		// These writes change the Goods object itself, which may be the cart entry. For a type 2
		// good with no limit and stock 12.5, the limit becomes 12, because the cast truncates.
		if (goods.getMaxSupplyQty() <= 0 && "2".equals(goods.getDeliveryType())) {
			goods.setMaxSupplyQty((int) goods.getStockQty());
		}

		ImageLoad.getImageCache(getPath(goods), holder.image);
		holder.name.setText(goods.getItemName());
		holder.itemSize.setText(goods.getItemSize() + "/" + goods.getUnit());
		holder.price.setText("¥" + Tools.getDouble2(goods.getPrice()));
		holder.minSupplyQty.setText("起订: " + goods.getMinSupplyQty());
		holder.maxSupplyQty.setText("限购: " + goods.getMaxSupplyQty());
		// The limit label is hidden when the limit was filled in above (unlimited, or equal to
		// stock), and shown only for a real limit.
		holder.maxSupplyQty.setVisibility(goods.getMaxSupplyQty() == Integer.MAX_VALUE
				|| goods.getMaxSupplyQty() == (int) goods.getStockQty() ? View.GONE : View.VISIBLE);

		// 促销：买赠、特价、首单特价
		holder.iv_promotion.setVisibility(View.GONE);
		long now = System.currentTimeMillis();
		// Buy-gift and special promotions count only while the current time falls between the
		// start and end timestamps.
		if (goods.getPromotionSheetNo() != null && now >= Tools.getTimestamp(goods.getStartDate())
				&& now <= Tools.getTimestamp(goods.getEndDate())) {
			if (goods.getPromotionSheetNo().startsWith("BG") || goods.getPromotionSheetNo().startsWith("BF")) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.maizeng);
			} else if (goods.getPromotionSheetNo().startsWith("SD")) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.special_price);
				// The limit is overwritten with the daily limited quantity each time the row is
				// bound, and its label is forced visible.
				goods.setMaxSupplyQty(goods.getLimitedQty());
				holder.maxSupplyQty.setText("当日限购: " + goods.getLimitedQty());
				holder.maxSupplyQty.setVisibility(View.VISIBLE);
				holder.price.setText("¥" + Tools.getDouble2(goods.getPromotionPrice()));
			}
		}
		// A first-order special applies whenever its sheet number is present and buyflag is "0",
		// with no date check. It overrides the icon and price set above.
		if (!TextUtils.isEmpty(goods.getFsPromotionSheetNo()) && "0".equals(goods.getBuyflag())) {
			holder.iv_promotion.setVisibility(View.VISIBLE);
			holder.iv_promotion.setBackgroundResource(R.drawable.special_price);
			holder.price.setText("¥" + Tools.getDouble2(goods.getPromotionPrice()));
		}

		// 温度
		holder.stocktype.setVisibility(View.VISIBLE);
		if ("0".equals(goods.getStockType())) {
			holder.stocktype.setText("常温");
			holder.stocktype.setTextColor(context.getResources().getColor(R.color.normal));
		} else if ("1".equals(goods.getStockType())) {
			holder.stocktype.setText("冷藏");
			holder.stocktype.setTextColor(context.getResources().getColor(R.color.lengcang));
		} else if ("2".equals(goods.getStockType())) {
			holder.stocktype.setText("冷冻");
			holder.stocktype.setTextColor(context.getResources().getColor(R.color.lengdong));
		} else if ("3".equals(goods.getStockType())) {
			holder.stocktype.setText("生鲜");
			holder.stocktype.setTextColor(context.getResources().getColor(R.color.fresh));
		} else {
			holder.stocktype.setVisibility(View.GONE);
		}

		// 仓库商品缺货显示"补货中"
		if (!"2".equals(goods.getSpecType()) && "2".equals(goods.getDeliveryType())
				&& ("1".equals(goods.getFillState()) || goods.getStockQty() <= 0
						|| goods.getStockQty() < goods.getMinSupplyQty())) {
			// Hiding ll_changeGoodsNo removes the plus and minus controls. For example, stock 3
			// with a minimum order of 5 counts as out of stock, so the good cannot be added from
			// the list.
			holder.replenishing.setVisibility(View.VISIBLE);
			holder.ll_changeGoodsNo.setVisibility(View.GONE);
		} else {
			holder.replenishing.setVisibility(View.GONE);
			holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
		}
		setCount(holder, goods);

		holder.tv_jia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For multi-spec goods both buttons only open the spec dialog; counts are changed
				// there.
				if ("2".equals(goods.getSpecType())) {
					showSpecDialog(goods, holder);
					return;
				}
				// The count before the change is kept so the animation plays only when the count
				// actually rose.
				int old = goods.getBuyCount();
				JiaJian.jia(goods, context);
				// The cart is updated before setCount and setText because both read
				// Constant.buyGoodss.
				setBuyGoodses(goods);
				setCount(holder, goods);
				setText();
				if (goods.getBuyCount() > old && animListener != null) {
					animListener.startAnim(holder.image);
				}
			}
		});
		holder.tv_jian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("2".equals(goods.getSpecType())) {
					showSpecDialog(goods, holder);
					return;
				}
				JiaJian.jian(goods, context);
				setBuyGoodses(goods);
				setCount(holder, goods);
				setText();
			}
		});
		return convertView;
	}

	private void showSpecDialog(Goods goods, Holder holder) {
		// The favourites page passes its total price view to the dialog; other pages pass car_num.
		TextView allPrice = type == 1 ? total_moneny : car_num;
		new GoodsDialog(goods, (Activity) context, holder.tv_count, holder.tv_jian, allPrice, total_num, type)
				.showDialog();
	}

	/** 小图：imageUrl 或 picUrl 的第一张 */
	private String getPath(Goods goods) {
		if (!TextUtils.isEmpty(goods.getImageUrl())) {
			// replaceAll treats "-1" as a pattern of two literal characters and changes every
			// occurrence, not only the last one.
			return goods.getImageUrl().replaceAll("-1", "-0");
		}
		// Only the first comma-separated name in picUrl is used, placed under the item's folder on
		// the base URL. Shorter or empty values fall through to an empty path.
		if (!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7) {
			String pic = goods.getPicUrl().split(",")[0].replaceAll("-1", "-0");
			return Constant.getBaseUrl() + "/upload/images/bdItemInfo/" + goods.getItemNo() + "/" + pic;
		}
		return "";
	}

	/** 已在购物车的商品用购物车里的对象 */
	private Goods getGoods(Goods goods) {
		for (Goods buy : Constant.buyGoodss) {
			// Matching is by itemNo, and the first cart entry with that number wins.
			if (buy.getItemNo().equals(goods.getItemNo())) {
				return buy;
			}
		}
		return goods;
	}

	/** 按数量加入、更新或移出购物车 */
	private void setBuyGoodses(Goods goods) {
		// An existing entry is removed when the count reaches 0 or below, otherwise its count is
		// copied. A new entry is added only with a positive count, so the cart never holds
		// zero-count goods from here.
		for (int i = 0; i < Constant.buyGoodss.size(); i++) {
			if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())) {
				if (goods.getBuyCount() <= 0) {
					Constant.buyGoodss.remove(i);
				} else {
					Constant.buyGoodss.get(i).setBuyCount(goods.getBuyCount());
				}
				return;
			}
		}
		if (goods.getBuyCount() > 0) {
			Constant.buyGoodss.add(goods);
		}
	}

	private void setCount(Holder holder, Goods goods) {
		int count = goods.getBuyCount();
		// A multi-spec parent shows the sum of its specs in the cart: specs with 2 and 3 show 5.
		if ("2".equals(goods.getSpecType())) {
			count = 0;
			for (Goods buy : Constant.buyGoodss) {
				if (goods.getItemNo().equals(buy.getParentItemNo())) {
					count += buy.getBuyCount();
				}
			}
		}
		holder.tv_count.setText(count + "");
		// At zero, both the count and the minus button are hidden.
		holder.tv_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		holder.tv_jian.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** 刷新合计：收藏页为总价和总数，采购页为购物车金额（均不含直配商品） */
	protected void setText() {
		// With no car_num view and a type other than 1, no total is refreshed.
		if (type == 1) {
			Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 1);
		} else if (car_num != null) {
			Tools.countPrice(Constant.buyGoodss, car_num, null, 0);
		}
	}

	class Holder {
		ImageView image, iv_promotion;
		TextView name, itemSize, price, stocktype, minSupplyQty, maxSupplyQty, replenishing;
		LinearLayout ll_changeGoodsNo;
		TextView tv_jian, tv_count, tv_jia;
	}
}
