/*
 * Draws an order's status history as a timeline, one row per Orderflow showing its date, time,
 * status and description. The top row hides its upper dashed connector. A description containing
 * the ￥ sign is split at the full-width colon and redrawn with a gray label and a red amount.
 */
package com.bradavia.yh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Orderflow;
import com.bradavia.yh.view.DashedLineView;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<Orderflow> mList;

	public OrderAdapter(Context context, List<Orderflow> list) {
		this.mList = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Orderflow at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Orderflow ordf = mList.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.b2border_state, null);
			holder = new ViewHolder();
			holder.dv_view = (DashedLineView) convertView.findViewById(R.id.dv_view);
			holder.sv_view = (DashedLineView) convertView.findViewById(R.id.sv_view);
			holder.tv_ordersData = (TextView) convertView.findViewById(R.id.tv_ordersData);
			holder.tv_ordersTime = (TextView) convertView.findViewById(R.id.tv_ordersTime);
			holder.tb_tijiaosuccess = (TextView) convertView.findViewById(R.id.tb_tijiaosuccess); 
			holder.tb_xiadanchenggong = (TextView) convertView.findViewById(R.id.tb_xiadanchenggong);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first row drops its upper connector; the else branch is needed because recycled
		// views may come from row 0.
		if(position == 0){
			holder.sv_view.setVisibility(View.GONE);
		} else {
			holder.sv_view.setVisibility(View.VISIBLE);
		}
		// createDate is split on a space into date and time; text with no space throws
		// ArrayIndexOutOfBoundsException on the second part.
		holder.tv_ordersData.setText(ordf.getCreateDate().split(" ")[0]);
		holder.tv_ordersTime.setText(ordf.getCreateDate().split(" ")[1]);
		holder.tb_tijiaosuccess.setText(ordf.getStatus());
		holder.tb_xiadanchenggong.setText(ordf.getOperDesc());
		
		if(holder.tb_xiadanchenggong.getText().toString().contains("￥")){
			// Splits on the full-width colon, e.g. "label：￥12.00" gives the label and the amount.
			// Only the first two parts are used, so any further part is dropped, and text with no
			// colon throws.
			String [] ary = holder.tb_xiadanchenggong.getText().toString().split("\\：");
			String label = ary[0];
			String amount = ary[1];
			holder.tb_xiadanchenggong.setText(Html.fromHtml("<font color='#858585'>"+label+"："+"</font><font color='#ff0033'>"+amount+"</font>"));
		}
		
		return convertView;
	}

	class ViewHolder {
		DashedLineView dv_view,sv_view;
		TextView tv_ordersData, tv_ordersTime, tb_tijiaosuccess, tb_xiadanchenggong;
	}
}
