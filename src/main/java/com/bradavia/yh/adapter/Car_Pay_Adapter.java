/*
 * Lists payment and delivery options from a list of CarPay, one row each, showing the platform
 * name, a state icon, and the total money and item count of the cart group at the same position.
 * Totals are written into the row by Tools.countPriceSpare, then read back as a number string and
 * an int that the row's click listener captures. A click compares that money with the option's
 * minimum, packs the result into a Bundle, dispatches it synchronously to the handler with the
 * option's state as the message code, and then queues DISSPOP.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.CarPay;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 支付界面Adapter
 */
public class Car_Pay_Adapter extends BaseAdapter {

	private String TAG = "Car_Pay_Adapter";
	private Context context;
	private List<CarPay> carPays;
	/**
	 * Receives the option's state code and the Bundle on click, then DISSPOP.
	 */
	private Handler handler;

	public Car_Pay_Adapter(Context context, List<CarPay> carPays,
			Handler handler) {
		this.context = context;
		this.carPays = carPays;
		this.handler = handler;

	}

	@Override
	public int getCount() {
		// Equals carPays.size(), since a size is never negative.
		return carPays.size() > 0 ? carPays.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return carPays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.pay_mode_item, null);

			viewHolder.tv_platform_name = (TextView) convertView
					.findViewById(R.id.tv_platform_name);
			viewHolder.tv_pay_monery = (TextView) convertView
					.findViewById(R.id.tv_pay_monery);
			viewHolder.tv_payCount = (TextView) convertView
					.findViewById(R.id.tv_payCount);
			viewHolder.state_name = (ImageView) convertView
					.findViewById(R.id.iv_state_name);
			viewHolder.ll_modePay = (LinearLayout) convertView
					.findViewById(R.id.ll_modePay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder vh = viewHolder;

		// Sets the state icon on every bind; unknown states clear it in SelectorColor so a
		// recycled row does not keep an old icon.
		SelectorColor(vh.state_name, carPays.get(position).getState());

		// 先获得总金额 运用了截取金额的方法
		Tools.countPriceSpare(vh.tv_pay_monery, vh.tv_payCount, position);

		// Drops the first character so the rest can be parsed as a number in PayType; if the view
		// shows a one-character prefix followed by 12.5, money becomes "12.5".
		final String money = vh.tv_pay_monery.getText().toString().trim()
				.substring(1, vh.tv_pay_monery.getText().length());
		// parseInt needs the count view to hold only an integer after trimming, or the bind
		// throws.
		final int count = Integer.parseInt(vh.tv_payCount.getText().toString()
				.trim());

		vh.tv_platform_name.setText(carPays.get(position).getPlatform());

		// money and count are captured at bind time, so a click uses the totals computed when the
		// row was last drawn.
		vh.ll_modePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayType(carPays.get(position).getState(), money, count,
						carPays.get(position).getMinmonery(), position);
				// Queued after the synchronous dispatch, so the option's message is fully handled
				// before the close message is processed.
				handler.sendEmptyMessage(DISSPOP);
			}
		});

		return convertView;
	}

	/* ViewHolder */
	class ViewHolder {
		/** 支付方式的名字 */
		TextView tv_platform_name;

		/** 支付方式的图标 */
		ImageView state_name;

		/** 该记录的产品数量 */
		TextView tv_payCount;

		/** 该记录的总金额 */
		TextView tv_pay_monery;

		LinearLayout ll_modePay;
	}

	// 图标的更改
	private void SelectorColor(ImageView iv_state, int state) {
		// 其他状态不设置图标
		switch (state) {
		// Only the three delivery states have icons; the cases use the constants declared at the
		// end of this class.
		case Car_Pay_Adapter.NORMAL:
			// 常温的配送
			iv_state.setBackgroundResource(R.drawable.normal);
			break;

		case Car_Pay_Adapter.REFRIGERATION:
			// 冷藏的配送
			iv_state.setBackgroundResource(R.drawable.refrigeration);

			break;

		case Car_Pay_Adapter.RECTION:
			// 直送的配送
			iv_state.setBackgroundResource(R.drawable.rection);
			break;

		default:
			// A resource id of 0 removes the background.
			iv_state.setBackgroundResource(0);
			break;
		}
	}

	// 点击的事件
	private void PayType(int state, String monery, int count,
			String minmonery, int position) {
		Tools.i(TAG, " 金额=" + monery + "  数量=" + count);
		// Compares as doubles, e.g. money "12.5" against minimum "20" gives stand = false; both
		// strings must parse as numbers.
		boolean stand = Double.parseDouble(monery) >= Double
				.parseDouble(minmonery);

		// 发送handler 更改支付的状态
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("stand", stand);
		bundle.putString("monery", monery);
		bundle.putInt("count", count);
		bundle.putInt("position", position);

		msg.obj = bundle;
		// The option's state becomes the message code, so the handler tells options apart by the
		// NORMAL to CLEAR constants.
		msg.what = state;
		// dispatchMessage runs the handler's callback at once on the calling thread instead of
		// posting to its queue.
		handler.dispatchMessage(msg);

	}

	/** 常温配送途径 */
	public static final int NORMAL = 101;
	/** 冷藏配送途径 */
	public static final int REFRIGERATION = 102;
	/** 直送配送途径 */
	public static final int RECTION = 103;
	/** 电话支付 */
	public static final int PHONE = 104;
	/** 收款机支付 */
	public static final int COLLECT = 105;
	/** 虚假累计的金额 防止价格不够就点击跳转 设置虚假金额 */
	public static final int ALLMONERY = 106;
	/** 关闭弹窗 */
	public static final int DISSPOP = 107;
	/** 清空购物车 */
	public static final int CLEAR = 108;

}
