/*
 * Lists goods on an order confirmation, with the quantity in alreadyExchange, a unit price and a
 * line total. The price is a promotion price or the regular price, chosen per item when the row is
 * bound.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Tools;

import java.util.List;

public class LV_Pay_ExchangeGoods extends BaseAdapter {
	private List<Goods> goodses;
	private LayoutInflater inflater;

	public LV_Pay_ExchangeGoods(List<Goods> goodses, Context context) {
		this.goodses = goodses;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Throws on a null list; for a non-null list it simply returns the size.
		return goodses.isEmpty() ? 0 : goodses.size();
	}


	public Object getItem(int position) {
		// Returns null only when the list is empty; an out-of-range position still throws.
		return goodses.isEmpty() ? null : goodses.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View h, ViewGroup parent) {
		Holder holder;
		Goods goods = goodses.get(position);
		if (h == null) {
			h = inflater.inflate(R.layout.activity_comfirm_order_item, null);
			holder = new Holder();
			holder.name = (TextView) h.findViewById(R.id.tv_name);
			holder.no = (TextView) h.findViewById(R.id.tv_itemNo);
			holder.unitP = (TextView) h.findViewById(R.id.tv_price);
			holder.guige = (TextView) h.findViewById(R.id.tv_guige);
			holder.Cnum = (TextView) h.findViewById(R.id.tv_count);
			holder.Cmoney = (TextView) h.findViewById(R.id.tv_money);
			holder.zeng = (TextView) h.findViewById(R.id.tv_isGift);
			h.setTag(holder);
		} else {
			holder = (Holder) h.getTag();
		}
		
		holder.name.setText(goods.getItemName());
		holder.no.setText(goods.getItemNo());
		// The price has three tiers. First, a promotion sheet starting with "SD" whose start and
		// end timestamps include now (both ends inclusive). Next, a first-order sheet with buyflag
		// "0". Otherwise the regular price. Example: promotionPrice 8.5 and alreadyExchange 3 give
		// a line total of Tools.getDouble(25.5).
		long  timestamp = System.currentTimeMillis();
		long  startDate = Tools.getTimestamp(goods.getStartDate());
		long  endDate = Tools.getTimestamp(goods.getEndDate());
		if (goods.getPromotionSheetNo() != null && timestamp>=startDate && timestamp<= endDate &&goods.getPromotionSheetNo().startsWith("SD")) {
			holder.unitP.setText("¥"+ goods.getPromotionPrice() );
			holder.Cmoney.setText("¥"+ Tools.getDouble(goods.getPromotionPrice()*goods.getAlreadyExchange()));
		}else if(goods.getFsPromotionSheetNo()!=null&&"0".equals(goods.getBuyflag())){
			holder.unitP.setText("¥"+ goods.getPromotionPrice() );
			holder.Cmoney.setText("¥"+ Tools.getDouble(goods.getPromotionPrice()*goods.getAlreadyExchange()));
		} else {
			holder.unitP.setText("¥"+ goods.getPrice());
			holder.Cmoney.setText("¥"+ Tools.getDouble(goods.getPrice()*goods.getAlreadyExchange()));
		}
		// Concatenating with "" makes a string, so setText does not treat a value as a resource
		// id.
		holder.guige.setText(goods.getItemSize() + "");
		holder.Cnum.setText(goods.getAlreadyExchange() + "");
		return h;
	}

	class Holder {
		TextView name, guige;
		TextView no,unitP, zeng ;
		TextView Cnum, Cmoney;
	}
}
