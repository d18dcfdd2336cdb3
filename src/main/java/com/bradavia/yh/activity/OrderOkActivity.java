/*
 * Order-success screen. initData parses the "data" extra, a JSON reply whose inner data object
 * Gson turns into a Master. If parsing failed, formatContent shows only a submitted notice;
 * otherwise it shows the order number, amount, payment way and paid state. The view-order button
 * opens B2BOrderActivity with that Master, the home button opens MainActivity, and both close this
 * screen.
 */
package com.bradavia.yh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bradavia.yh.R;
import com.bradavia.yh.entity.Master;

import org.json.JSONObject;

/**
 * 下单成功：显示下单接口返回的订单（extra "data"），可查看订单或回到首页
 */
public class OrderOkActivity extends BaseActivity {

	private TextView tv_isPayOK, tv_noPayMessage, tv_orderNo, tv_orderMoney, tv_payWay;
	private View btn_checkOrder;
	private Master master;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_orderok);
		setTitleText("下单成功");
		setOnback(this);
	}

	@Override
	protected void initView() {
		tv_isPayOK = (TextView) findViewById(R.id.tv_isPayOK);
		tv_noPayMessage = (TextView) findViewById(R.id.tv_noPayMessage);
		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_orderMoney = (TextView) findViewById(R.id.tv_orderMoney);
		tv_payWay = (TextView) findViewById(R.id.tv_payWay);
		btn_checkOrder = findViewById(R.id.btn_checkOrder);
	}

	@Override
	protected void initData() {
		// 下单接口的返回：{"code":"0","message":..,"data":{订单}}；没有时只提示已提交
		try {
			JSONObject data = new JSONObject(getIntent().getStringExtra("data")).getJSONObject("data");
			master = new Gson().fromJson(data.toString(), Master.class);
		} catch (Exception e) {
			// Any failure, including a missing extra or no inner data object, leaves master null;
			// formatContent then hides the view-order button.
			master = null;
		}
	}

	@Override
	protected void formatContent() {
		if (master == null) {
			btn_checkOrder.setVisibility(View.GONE);
			tv_isPayOK.setText("订单已提交");
		} else {
			tv_orderNo.setText("订单号: " + master.getOrderNo());
			tv_orderMoney.setText("订单金额: ¥" + master.getRealPayAmt());
			tv_payWay.setText("支付方式: " + payWayName());
			// Checked in order: pay way 0 or any cash-on-delivery amount comes first, then
			// acctFlag 1 means paid, else unpaid with a hint. For example, pay way 4 with
			// codPayAmt 20 shows cash on delivery even if part was paid from stored value.
			if ("0".equals(master.getPayWay()) || master.getCodPayAmt() > 0) {
				tv_isPayOK.setText("货到付款");
			} else if ("1".equals(master.getAcctFlag())) {
				tv_isPayOK.setText("支付成功");
			} else {
				tv_isPayOK.setText("未支付");
				tv_noPayMessage.setVisibility(View.VISIBLE);
				tv_noPayMessage.setText("订单已保存，可在 待付款 订单中查看");
			}
		}
		btn_checkOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OrderOkActivity.this, B2BOrderActivity.class);
				// The button is hidden when master is null, so this runs only with a parsed order.
				intent.putExtra("master", master);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.btn_toHome).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openActivity(MainActivity.class, null);
				finish();
			}
		});
	}

	/** 支付方式：0货到付款 1在线支付 2储值支付 4储值加在线或货到付款 */
	private String payWayName() {
		// The online label stays cash on delivery when onlinePayway matches none of the five
		// codes.
		String online = "货到付款";
		if ("WX".equals(master.getOnlinePayway())) {
			online = "微信支付";
		} else if ("ZFB".equals(master.getOnlinePayway())) {
			online = "支付宝";
		} else if ("YEE".equals(master.getOnlinePayway())) {
			online = "易宝支付";
		} else if ("TL".equals(master.getOnlinePayway())) {
			online = "通联支付";
		} else if ("UN".equals(master.getOnlinePayway())) {
			online = "银联支付";
		}
		// Pay way 2 ignores the online label, pay way 4 adds stored value in front of it (for
		// example ZFB gives stored value plus the ZFB label), and any other pay way returns the
		// label alone.
		if ("2".equals(master.getPayWay())) {
			return "储值支付";
		}
		return "4".equals(master.getPayWay()) ? "储值支付 + " + online : online;
	}
}
