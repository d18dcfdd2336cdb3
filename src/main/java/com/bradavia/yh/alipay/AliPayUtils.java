/*
 * Builds the payment string once in the constructor and hands it to PayTask in pay(). Whatever the
 * status, the user lands on the order-placed screen carrying Constant.orderMes, and the calling
 * activity closes.
 */
package com.bradavia.yh.alipay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.bradavia.yh.activity.OrderOkActivity;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

/**
 * 支付宝支付。
 * The server's signed order string goes to the SDK's PayTask; its result status decides the toast,
 * then the order-placed screen opens.
 */
public class AliPayUtils {

	/** 支付成功的结果码 */
	private static final String PAY_OK = "9000";

	private Activity activity;
	private String payInfo;

	public AliPayUtils(Activity activity, int stockType, String sign, String body, String subject,
			String notify_url, String total_fee, String partner, String out_trade_no, String sign_type,
			String _input_charset, String payment_type, String service, String seller_id, String it_b_pay,
			String orderInfo) {
		// Example: orderInfo a=1, sign xyz and sign_type RSA give the string
		// a=1&sign="xyz"&sign_type="RSA".
		this.activity = activity;
		// 服务器已拼好订单信息，加上签名即为支付串
		this.payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"" + sign_type + "\"";
	}

	/**
	 * 调起支付，结果回到主线程：未支付提示后进入下单完成页
	 */
	public void pay() {
		// payV2 blocks until the payment flow ends. A result without a resultStatus key gives
		// null, which fails the PAY_OK check and shows the unfinished toast.
		final String resultStatus = new PayTask(activity).payV2(payInfo, true).get("resultStatus");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (PAY_OK.equals(resultStatus)) {
					Tools.showNewToast(activity, "支付成功");
				} else {
					Tools.showNewToast(activity, "订单已保存，支付未完成");
				}
				Intent intent = new Intent(activity, OrderOkActivity.class);
				intent.putExtra("data", Constant.orderMes);
				activity.startActivity(intent);
				// Finishing here removes the checkout screen, so Back from the order-placed screen
				// does not return to it.
				activity.finish();
			}
		});
	}
}
