/*
 * Lists the user's coupons for an order of amount sheetAmt and returns the one tapped.
 * formatContent posts request 100 when a user is logged in. getNetData keeps the coupons with
 * status "2" and shows them. A tap returns the coupon with result code 101 only when the amount
 * meets the coupon's threshold.
 */
package com.bradavia.yh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Lv_ChoseCoupon;
import com.bradavia.yh.entity.Coupons;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠卷选择界面
 */
public class ChoseCouponsActivity extends BaseActivity implements
		Asynce_NetWork.AsynceHttpInterface {
	private ListView lv;
	private double sheetAmt;
	private List<Coupons> cos = new ArrayList<>();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_chosecoupons);
		setTitleText("选择优惠劵");
		setOnback(this);
		// A missing extra gives 0, so any coupon with a positive limitAmt cannot be chosen.
		sheetAmt = getIntent().getDoubleExtra("sheetAmt", 0);	
	}

	@Override
	protected void initView() {
		lv = (ListView) findViewById(R.id.lv_coupon);
	}

	@Override
	protected void initData() {
		// 优惠券条目点击监听，订单金额满足使用门槛时返回所选优惠券
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The order amount must reach the coupon's limitAmt. For example, 100 with a limit
				// of 120 gives -20 and the tap is ignored, while 120 with a limit of 120 gives 0
				// and is accepted.
				if(sheetAmt-cos.get(position).getLimitAmt() >= 0){
					Intent intent = new Intent(ChoseCouponsActivity.this, NewPay_Activity.class);
					// The coupon goes back to whichever activity started this one for a result.
					// The class named in the Intent plays no part in that delivery.
					intent.putExtra("coupons", cos.get(position));
					setResult(101, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void formatContent() {

		Boolean nb = Tools.isNetworkAvailable(ChoseCouponsActivity.this);
		// A lost connection only shows a toast. The request below is still attempted.
		if (!nb) {
			Tools.toast(ChoseCouponsActivity.this,"网络连接异常");
		}
		// 判断是否已登录
		if (Constant.getAdmin() != null) {
			RequestParams params = new RequestParams();
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("branchNo",Constant.getAdmin().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params,
					ChoseCouponsActivity.this,100,ChoseCouponsActivity.this);
		} else {
			CustomDialog dialog = new CustomDialog(ChoseCouponsActivity.this,
					null, "请重新登录", null, "重新登录", null, 2000);
			dialog.showDialog();
		}
	}

	/**
	 * 拿取优惠券信息，只显示状态为2的优惠券
	 */
	@Override
	public void getNetData(int requestCode, String data) {
		if(requestCode == 100){
			// The response counts as success only when it contains the exact text "code":"0".
			// Other responses leave the list unchanged.
			if (data.contains("\"code\":\"0\"")) {
				Gson gson = new Gson();
				try {
					JSONArray array = new JSONObject(data).getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							String json = array.get(i).toString();
							Coupons co = gson.fromJson(json, Coupons.class);
							if("2".equals(co.getStatus())){
								// cos grows with every successful response, and the adapter is
								// built over the filtered list together with sheetAmt.
								cos.add(co);
							}
						}
						Lv_ChoseCoupon adapter = new Lv_ChoseCoupon(this, cos, sheetAmt);
						// If parsing fails midway, this line is skipped and no adapter is set.
						lv.setAdapter(adapter);
				} catch (Exception e) {
				}
			}	
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		
	}
}
