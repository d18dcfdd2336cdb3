/*
 * Shows the category column of the goods on-shelf screen: each row gives a category name and its
 * item count, and one selected row is highlighted. The selection is held in selectIndex and
 * applied only when rows are rebound.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.WxGoodsCategory;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 微信商品分类：分类名和商品数（在售+未上架），选中的一行白底蓝字
 */
public class WxGoodManagerLeftAdpter extends BaseAdapter {
	private Context context;
	private List<WxGoodsCategory> categorys;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first category is highlighted until the caller picks another.
	 */
	private int selectIndex = 0;

	public WxGoodManagerLeftAdpter(Context context, List<WxGoodsCategory> categorys) {
		this.context = context;
		this.categorys = categorys;
		this.inflater = LayoutInflater.from(context);
	}

	/** 只记下位置，调用方再notifyDataSetChanged */
	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	public int getCount() {
		return categorys == null ? 0 : categorys.size();
	}

	public Object getItem(int position) {
		return categorys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WxGoodsCategory category = categorys.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.lv_item_sale_state_left, null);
			holder.tv_categoryNames = (TextView) convertView.findViewById(R.id.tv_categoryNames);
			holder.tv_type_number = (TextView) convertView.findViewById(R.id.tv_type_number);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_categoryNames.setText(category.getClsName());
		// The count is on-sale plus not-on-sale, so 5 and 3 show as 8.
		holder.tv_type_number.setText((category.getOnsale() + category.getUnsale()) + "");
		// Both branches set background and text colour, because a recycled row may have been the
		// highlighted one before.
		if (position == selectIndex) {
			convertView.setBackgroundColor(Color.WHITE);
			holder.tv_categoryNames.setTextColor(Tools.colorBlue(context));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.tv_categoryNames.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	class Holder {
		TextView tv_categoryNames, tv_type_number;
	}
}
