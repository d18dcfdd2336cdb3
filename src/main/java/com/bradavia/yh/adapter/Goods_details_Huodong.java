/*
 * Shows the promotions of a goods detail page, one per row, each with an icon and a line of text.
 * Every entry carries its type in its first character, which picks the icon and is cut off before
 * the text is shown.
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

import java.util.List;

/**
 * 商品详情的促销活动。每条文字首字符是类型：1 买赠，2 特价，其后为说明
 */
public class Goods_details_Huodong extends BaseAdapter {
	private List<String> huodongs;
	private LayoutInflater inflater;

	public Goods_details_Huodong(List<String> huodongs, Context context) {
		this.huodongs = huodongs;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return huodongs == null ? 0 : huodongs.size();
	}

	public Object getItem(int position) {
		return huodongs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.goods_huodong, null);
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each entry must have at least its type character, because substring(1) below needs it.
		String huodong = huodongs.get(position);
		// Any first character other than "1" gets the special-price icon, so an entry starting
		// with "2" shows that icon followed by the rest of its text.
		holder.iv_promotion.setBackgroundResource(huodong.startsWith("1") ? R.drawable.maizeng : R.drawable.special_price);
		holder.tv_text.setText(huodong.substring(1));
		return convertView;
	}

	class Holder {
		ImageView iv_promotion;
		TextView tv_text;
	}
}
