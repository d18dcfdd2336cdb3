/*
 * Package-visible cached views for an order row: number, date, time, amount, count, state.
 */
package com.bradavia.yh.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class Holder{
	TextView tv_orderNo,tv_date,tv_time,tv_money;
	TextView tv_goodsCount,tv_orderState;
	LinearLayout lv_buy;
}
