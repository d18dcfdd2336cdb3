/*
 * Lists goods for the on-shelf screen with image, name, number, price and one action button. The
 * button's wording and effect come from the activity's static GOODS_STATE when the row is bound,
 * and a tap hands the row position and the action to the hosting WxGoodsManagerActivity, so the
 * context must be that activity.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.activity.WxGoodsManagerActivity;
import com.bradavia.yh.entity.WxGoodsSearch;
import com.bradavia.yh.utils.ImageLoad;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 微信商品上下架：未上架列表的按钮为"上架"，已上架列表的为"下架"
 */
public class WxGoodsManagerRightAdapter extends BaseAdapter {
	private Context context;
	private List<WxGoodsSearch.GoodsDetail> goodses;
	private LayoutInflater inflater;

	public WxGoodsManagerRightAdapter(Context context, List<WxGoodsSearch.GoodsDetail> goodses) {
		this.context = context;
		this.goodses = goodses;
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

	/**
	 * position is final because the click listener reports it back to the activity.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		WxGoodsSearch.GoodsDetail goods = goodses.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.lv_item_sale_state, null);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_itemNo = (TextView) convertView.findViewById(R.id.tv_itemNo);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_sale_state = (TextView) convertView.findViewById(R.id.tv_sale_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageLoad.getImageCache(goods.getImageUrl(), holder.goods_image);
		holder.tv_goodsName.setText(goods.getItemName());
		holder.tv_itemNo.setText(goods.getItemNo());
		holder.tv_price.setText("¥" + Tools.getDouble2(goods.getSalePrice()));
		// The state is read when the row is bound, so rows already on screen keep their old button
		// until they are rebound.
		final boolean unsale = WxGoodsManagerActivity.GOODS_STATE == WxGoodsManagerActivity.GOODS_WSJ;
		holder.tv_sale_state.setText(unsale ? "上架" : "下架");
		holder.tv_sale_state.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1 上架，0 下架
				((WxGoodsManagerActivity) context).upDown(position, unsale ? 1 : 0);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView goods_image;
		TextView tv_goodsName, tv_itemNo, tv_price, tv_sale_state;
	}
}
