/*
 * Renders goods in one of three layouts chosen by the type fixed at construction. Type 0 shows the
 * exchangeable count, the validity end date and the days left. Type 2 grays out the text and shows
 * the overdue marker. Type 1 shows the use date and the bought quantity, and puts "单号" with the
 * sheet number into the date slot while hiding the day counter. Name, price and size are filled
 * for every type. Row views are reused through a Holder stored as the view's tag.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Tools;

import java.util.List;

public class SearchExchangeAdapter extends BaseAdapter {

	private List<Goods> goodses;
	private LayoutInflater inflater;
	private Context context;
	private int type;
	public SearchExchangeAdapter(Context con , List<Goods> goodses, int type) {
		inflater = LayoutInflater.from(con);
		this.goodses = goodses;
		this.context = con;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null. The isEmpty check gives the same result as size alone.
		return goodses.isEmpty() ? 0 : goodses.size();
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
		Goods goods = goodses.get(position);
		Holder holder;
		// Views are looked up only when a row is inflated. Recycled rows reuse the tagged holder.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_exchange, null);
			holder = new Holder();
			holder.tv_useDate = (TextView) convertView.findViewById(R.id.tv_useDate);
			holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_zhang = (TextView) convertView.findViewById(R.id.tv_zhang);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
			holder.tv_overdue = (TextView) convertView.findViewById(R.id.tv_overdue);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tv_goodsName.setText(goods.getItemName());
		holder.tv_price.setText("¥" +goods.getPrice());
		holder.tv_guige.setText(goods.getItemSize()+"");
		// Because type never changes for an adapter instance, every recycled row went through the
		// same branch before. That is why the colors and visibilities set below are never reset.
		if(type==0){
			holder.tv_count.setText(goods.getCanExchange()+"");
			// An empty end date shows a blank. Otherwise only the first 10 characters, the date
			// part, are shown.
			if (TextUtils.isEmpty(goods.getValidEndDate())) {
				holder.tv_date.setText("");
			}else{
				holder.tv_date.setText(goods.getValidEndDate().substring(0, 10));
			}
			// The day count comes from getDay and reads "0" when no end date is set.
			holder.tv_day.setText("（还有" + getDay(goods) + "天）");
		}else if(type==2){
			holder.tv_goodsName.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tv_count.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tv_date.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tv_day.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tv_start.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tv_zhang.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tv_overdue.setVisibility(View.VISIBLE);
		}else if(type==1){
			holder.tv_useDate.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(goods.getCreateDate())){
				holder.tv_useDate.setText("");
			}else{
				// Uses the same rule as the end date: blank when empty, otherwise the first 10
				// characters.
				holder.tv_useDate.setText(goods.getCreateDate().substring(0, 10));
			}
			holder.tv_count.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tv_count.setText("" + goods.getBuyQty());
			holder.tv_start.setText("单号: ");
			holder.tv_date.setText(goods.getSheetNo()+"");
			holder.tv_day.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Counts whole days from now until the validity end, as a string. The end is converted by
	 * Tools.getTimestamp and subtracted from System.currentTimeMillis, so the two are compared as
	 * milliseconds. Integer division truncates: 36 hours left is 129,600,000 ms, which gives 1
	 * day, and anything under 24 hours gives 0. A past end date gives a negative number, which is
	 * clamped to 0. An empty end date returns "0".
	 */
	private String getDay(Goods goods) {
		String result = "";
		if (TextUtils.isEmpty(goods.getValidEndDate())) {
			result = "0";
		} else {
			long endTime = Tools.getTimestamp(goods.getValidEndDate());
			long now = System.currentTimeMillis();
			int day = (int) ((endTime - now) / 1000 / 60 / 60 / 24);
			if (day < 0) {
				day = 0;
			}
			result =day+"";
		}
		return result;
	}
	class Holder{
		TextView tv_useDate;
		TextView tv_goodsName;
		TextView tv_count;
		TextView tv_zhang;
		TextView tv_price;
		TextView tv_guige;
		TextView tv_date;
		TextView tv_day;
		TextView tv_start;
		TextView tv_overdue;
	}

}
