/*
 * Lists payment records, showing each PayBean's amount plus labels for its payment method and its
 * sale type. The labels are mapped from short code strings in getView.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.PayBean;

import java.util.List;

public class In_payadapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private List<PayBean> payBeans;
	
	public In_payadapter(Context context,List<PayBean> payBeans) {
		this.payBeans=payBeans;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return payBeans==null?0:payBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return payBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Reuses the recycled view, but the child lookups repeat on every bind because no holder
		// is cached.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.in_paywater, null);
		} 
		PayBean pb=payBeans.get(position);
		TextView pay_name = (TextView) view.findViewById(R.id.pay_name);
		TextView sales_name = (TextView) view.findViewById(R.id.sales_name);
		TextView pay_money = (TextView) view.findViewById(R.id.pay_money);
			// Despite its name, pay_money shows the method label, while pay_name shows the amount.
			// Any unmatched payWay, including null, falls through to the last label because equals
			// is called on the literal.
			if ("RMB".equals(pb.getPayWay())) {
				pay_money.setText("货到付款");
			} else if ("WX".equals(pb.getPayWay())) {
				pay_money.setText("微信支付");
			} else if ("SAV".equals(pb.getPayWay())) {
				pay_money.setText("储值支付");
			} else if ("YHQ".equals(pb.getPayWay())) {
				pay_money.setText("优惠卷");
			} else if ("VIP".equals(pb.getPayWay())) {
				pay_money.setText("积分支付");
			} else {
				pay_money.setText("支付宝");
			}
			
			// Same fall-through rule: any sellWay other than A to D, including null, gets the last
			// label.
			if("A".equals(pb.getSellWay())){
				sales_name.setText("销售");
			} else if ("B".equals(pb.getSellWay())) {
				sales_name.setText("退货");
			}else if ("C".equals(pb.getSellWay())) {
				sales_name.setText("赠送");
			}else if ("D".equals(pb.getSellWay())) {
				sales_name.setText("充值");
			}else {
				sales_name.setText("充值返点");
			}
			// Uses the full-width yen sign, unlike the other adapters.
			pay_name.setText("￥" + pb.getPayAmount());
		return view;
	}

}
