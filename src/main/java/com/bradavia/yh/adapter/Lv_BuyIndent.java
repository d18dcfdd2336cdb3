/*
 * Lists purchase orders with order number, creation date and time, amount, item count and a status
 * label. Tapping a row opens the order in one of two screens, depending on its state. getState is
 * public and static so the same status wording can be computed outside this adapter.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.activity.B2BOrderActivity;
import com.bradavia.yh.activity.B2BReceiveActivity;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 采购订单列表，点一行打开订单详情（已发货、已完成的打开收货页）
 */
public class Lv_BuyIndent extends BaseAdapter {
	private Context context;
	private List<Master> masters;
	private LayoutInflater inflater;

	public Lv_BuyIndent(Context context, List<Master> masters) {
		this.context = context;
		this.masters = masters;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return masters == null ? 0 : masters.size();
	}

	public Object getItem(int position) {
		return masters.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Master master = masters.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.lv_buyindent, null);
			holder.lv_buy = (LinearLayout) convertView.findViewById(R.id.lv_buy);
			holder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_goodsCount = (TextView) convertView.findViewById(R.id.tv_goodsCount);
			holder.tv_orderState = (TextView) convertView.findViewById(R.id.tv_orderState);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_orderNo.setText(master.getOrderNo());
		// The creation string is split at its first space. Text before the space goes to the date
		// view and the rest to the time view; with no space, everything is the date and the time
		// is blank, and null shows as blank.
		String date = master.getCreateDate() == null ? "" : master.getCreateDate();
		int space = date.indexOf(" ");
		holder.tv_date.setText(space < 0 ? date : date.substring(0, space));
		holder.tv_time.setText(space < 0 ? "" : date.substring(space + 1));
		holder.tv_money.setText("¥" + Tools.getDouble2(master.getSheetAmt()));
		holder.tv_goodsCount.setText("共" + master.getItemQty() + "件商品");
		holder.tv_orderState.setText(getState(master));
		holder.lv_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				// States 3 and 5 open the receiving screen and every other state opens the order
				// screen. The Master is passed whole under the key "master", so it must be a type
				// Intent extras accept.
				if ("3".equals(master.getOrderState()) || "5".equals(master.getOrderState())) {
					intent = new Intent(context, B2BReceiveActivity.class);
				} else {
					intent = new Intent(context, B2BOrderActivity.class);
				}
				intent.putExtra("master", master);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/** 状态文字，分法同订单列表的标题 */
	public static String getState(Master master) {
		// Checks run in order: 4 is cancelled, 5 is completed, and 7, 8 and 9 are returns.
		String state = master.getOrderState();
		if ("4".equals(state)) {
			return "已取消";
		} else if ("5".equals(state)) {
			return "已完成";
		} else if ("7".equals(state) || "8".equals(state) || "9".equals(state)) {
			return "退货单";
		} else if ("1".equals(state) && !"1".equals(master.getAcctFlag()) && !"2".equals(master.getAcctFlag())
				&& !"1".equals(master.getApproveFlag())) {
			return "待付款";
		}
		return "待收货";
	}
}
