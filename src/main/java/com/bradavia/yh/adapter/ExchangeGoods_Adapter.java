/*
 * Lists goods that can be paid with an exchange coupon and lets the user set, row by row, how many
 * of each to exchange. The plus and minus buttons change alreadyExchange directly on the Goods
 * object in the list, so the caller reads the chosen amounts back from that same list.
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

/**
 * 兑换券商品：每行用加减号设定兑换数量，不超过可兑换数和购买数
 */
public class ExchangeGoods_Adapter extends BaseAdapter {
	private List<Goods> goodses;
	private Context context;
	private LayoutInflater inflater;

	public ExchangeGoods_Adapter(List<Goods> goodses, Context context) {
		this.goodses = goodses;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return goodses == null ? 0 : goodses.size();
	}

	public Object getItem(int position) {
		return goodses.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Goods goods = goodses.get(position);
		// The holder is final so the click listeners created below can update this row's count
		// text.
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.lv_exchangeadapter, null);
			holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_itemNo = (TextView) convertView.findViewById(R.id.tv_itemNo);
			holder.tv_canExchangeCount = (TextView) convertView.findViewById(R.id.tv_canExchangeCount);
			holder.tv_buyGoodsCount = (TextView) convertView.findViewById(R.id.tv_buyGoodsCount);
			holder.tv_exchangeCount = (TextView) convertView.findViewById(R.id.tv_exchangeCount);
			holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
			holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_goodsName.setText(goods.getItemName());
		holder.tv_itemNo.setText(goods.getItemNo());
		holder.tv_canExchangeCount.setText("可兑换: " + goods.getCanExchange());
		holder.tv_buyGoodsCount.setText("购买数量: " + goods.getBuyCount());
		// The number between the buttons is alreadyExchange, the amount chosen for exchange, not
		// the bought quantity.
		holder.tv_exchangeCount.setText(goods.getAlreadyExchange() + "");

		// Listeners are replaced on every bind because rows are recycled, and each one captures
		// the goods of the current position.
		holder.tv_jia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cap is the smaller of the two limits: with canExchange 3 and buyCount 2,
				// plus works twice, up to 2, and a third press shows the toast.
				if (goods.getAlreadyExchange() < Math.min(goods.getCanExchange(), goods.getBuyCount())) {
					goods.setAlreadyExchange(goods.getAlreadyExchange() + 1);
					holder.tv_exchangeCount.setText(goods.getAlreadyExchange() + "");
				} else {
					Tools.showNewToast(context, "兑换数量不能超过可兑换数和购买数量");
				}
			}
		});
		holder.tv_jian.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Minus stops at 0 without any message.
				if (goods.getAlreadyExchange() > 0) {
					goods.setAlreadyExchange(goods.getAlreadyExchange() - 1);
					holder.tv_exchangeCount.setText(goods.getAlreadyExchange() + "");
				}
			}
		});
		return convertView;
	}

	class Holder {
		TextView tv_goodsName, tv_itemNo, tv_canExchangeCount, tv_buyGoodsCount;
		TextView tv_exchangeCount, tv_jia, tv_jian;
	}
}
