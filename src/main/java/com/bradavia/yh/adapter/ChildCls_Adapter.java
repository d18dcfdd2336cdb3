/*
 * Binds a list of ChildGoodsCls category names as single-select items: the item at selectIndex
 * shows the indicator image and blue text, while every other item hides the image and uses black
 * text. selectIndex starts at 0 and changes only through setSelectIndex, which does not redraw, so
 * the caller must call notifyDataSetChanged afterwards.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.ChildGoodsCls;
import com.bradavia.yh.utils.Tools;

import java.util.List;

public class ChildCls_Adapter extends BaseAdapter{
	private Context context;
	private List<ChildGoodsCls> list;
	private LayoutInflater layoutinfa;

	// 记录位置 实现点击颜色不变
	private int selectIndex = 0;// 设置首次进入默认选中第一个item

	public ChildCls_Adapter(Context context,  List<ChildGoodsCls> list) {
		this.context = context;
		this.list = list;
		layoutinfa = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hol;
		// The name is trimmed before display; a null class name throws here.
		String kind = list.get(position).getClsName().trim();
		if (convertView == null) {
			
			hol = new Holder();
			convertView = layoutinfa.inflate(R.layout.store_horizontal_item,null);
			hol.tv = (TextView) convertView.findViewById(R.id.store_horizontal_item_text);
			hol.iv = (ImageView) convertView.findViewById(R.id.iv_vblue);
			hol.iv.setVisibility(View.VISIBLE);
			convertView.setTag(hol);
		} else {
			hol = (Holder) convertView.getTag();
		}

		hol.tv.setText(kind);
		// Both branches set the image visibility and the text color, so a recycled view never
		// keeps the previous item's highlight.
		if (position == selectIndex) {
			hol.iv.setVisibility(View.VISIBLE);
			hol.tv.setTextColor(Tools.colorBlue(context));// 改颜色
		} else {
			hol.iv.setVisibility(View.INVISIBLE);
			hol.tv.setTextColor(Color.BLACK);// 改颜色
		}
		return convertView;
	}
	class Holder {
		private TextView tv;
		private ImageView iv;
	}

}
