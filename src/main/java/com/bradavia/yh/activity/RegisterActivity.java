/*
 * Runs the new-shop registration screen: it collects shop, owner and phone details, fills the
 * address from a location fix, and posts the form. Request code 200 loads the list of branch areas
 * and request code 100 submits the registration; getNetData sorts the responses by that code. The
 * handler is shared by the location service (-100 fix, -101 failure) and the store-type dialog
 * (100, 400). It writes the x, y, location and branchType fields that register later sends. The
 * wheel picker sets branchArea and the area text together before a submit can pass validation.
 */
package com.bradavia.yh.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.entity.BranchArea;
import com.bradavia.yh.service.LocationService;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.PermissionsUtils;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;
import com.bradavia.yh.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		Asynce_NetWork.AsynceHttpInterface {

	@ViewInject(R.id.bt_register)
	private Button bt_register;

	@ViewInject(R.id.tv_branchClsno)
	private TextView tv_branchClsno;

	@ViewInject(R.id.tv_branchType)
	private TextView tv_branchType;

	/**
	 * Coordinates from the handler's -100 message, sent unchanged by register; if no fix has
	 * arrived they are null and go out as the text "null".
	 */
	private String x, y;

	/**
	 * Province, city and district joined by the handler; register sends it as the "address"
	 * parameter.
	 */
	private String location;

	private EditText et_branchName, et_detailAdress, et_name, et_tel;

	private Intent intent;

	/**
	 * Filled only by the area response (request 200) and read by the picker; this class only
	 * appends to it.
	 */
	private List<BranchArea> branchAreas = new ArrayList<BranchArea>();

	private AlertDialog dialog;

	private String area;

	/**
	 * Set only by the picker's confirm button, which also fills tv_branchClsno; register reads its
	 * branch code and needs it to be non-null.
	 */
	private BranchArea branchArea;

	/**
	 * The handler writes "9" or "8" here together with the matching label; the default is the same
	 * as the value message 100 sets.
	 */
	private String branchType = "9";

	@Override
	protected void setView() {
		// Injecting into the inflated view binds the @ViewInject fields and the @OnClick handler
		// before the view becomes the content.
		View view = View.inflate(RegisterActivity.this, R.layout.activity_register, null);
		ViewUtils.inject(this, view);
		setContentView(view);
		setTitleText("新用户注册");
		setOnback(this);
	}

	protected void initView() {

		et_branchName = (EditText) findViewById(R.id.et_branchName);
		et_detailAdress = (EditText) findViewById(R.id.et_detailAdress);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);

		LinearLayout ll_branchType = (LinearLayout) findViewById(R.id.ll_branchType);
		View v_line = findViewById(R.id.v_line);

		if ("12".equals("14")) {
			ll_branchType.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		}
	}

	protected void initData() {
		PermissionsUtils pu = new PermissionsUtils(RegisterActivity.this);
		// The service starts here only if the permission is already held; otherwise
		// onRequestPermissionsResult starts it once the permission is granted. The handler is
		// registered before startService so the first result has somewhere to go.
		if (pu.location()) {
			intent = new Intent(RegisterActivity.this, LocationService.class);
			LocationService.setHandler(handler);
			startService(intent);
		}
		// Code 200 sends this response to the area branch of getNetData; the request has no
		// parameters.
		Asynce_NetWork.asyncHttpPost(Constant.getBaseUrl() + "/app/salesman_app!searchBranchArea.action", null, RegisterActivity.this, 200, this);
	}

	@Override
	protected void formatContent() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// intent stays null when the location service was never started, so the check avoids
		// stopping a service that is not running.
		if (intent != null)
			stopService(intent);
	}

	/**
	 * Fields are checked in screen order, and the first failure shows its toast and stops. The
	 * phone must be exactly 11 characters after trimming, so a ten-digit entry is rejected.
	 */
	private void register() {
		if (TextUtils.isEmpty(et_branchName.getText().toString().trim())) {
			Tools.showNewToast(RegisterActivity.this, "店铺名称不能为空");
		} else if (TextUtils.isEmpty(et_detailAdress.getText().toString().trim())) {
			Tools.showNewToast(RegisterActivity.this, "详细地址不能为空");
		} else if (TextUtils.isEmpty(tv_branchClsno.getText().toString().trim())) {
			Tools.showNewToast(RegisterActivity.this, "店铺区域不能为空");
		} else if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
			Tools.showNewToast(RegisterActivity.this, "店主姓名不能为空");
		} else if (TextUtils.isEmpty(et_tel.getText().toString().trim())) {
			Tools.showNewToast(RegisterActivity.this, "手机号码不能为空");
		} else if (et_tel.getText().toString().trim().length() != 11) {
			Tools.showNewToast(RegisterActivity.this, "手机号码不正确");
		} else {
			RequestParams params = new RequestParams();
			params.add("branchClsno", this.branchArea.getBranchClsno());
			params.add("branchName", et_branchName.getText().toString().trim());
			params.add("bossName", et_name.getText().toString().trim());
			params.add("phone", et_tel.getText().toString().trim());
			// String concatenation turns a missing location into the text "null" rather than
			// leaving the value out.
			params.add("address", location + "");
			params.add("platform", "1");
			params.add("property", branchType);
			params.add("x", x + "");
			params.add("y", y + "");
			params.add("location", et_detailAdress.getText().toString().trim());
			// Code 100 sends the reply to the submit branch of getNetData.
			Asynce_NetWork.asyncHttpPost(Constant.register, params, RegisterActivity.this, 100, RegisterActivity.this);
		}

	}

	@Override
	public void getNetData(int requestCode, String data) {

		Gson gson = new Gson();
		// Each element of "data" becomes one BranchArea. Any parse error is swallowed, and areas
		// added before it stay in the list. Message 100 is sent only after the whole loop, and it
		// also resets the store type to the "9" choice.
		if (requestCode == 200) {
			try {
				JSONObject json = new JSONObject(data);
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					branchAreas.add(gson.fromJson(array.get(i).toString(), BranchArea.class));
				}
				handler.sendEmptyMessage(100);

			} catch (Exception e) {

			}

		}
		if (requestCode == 100) {
			// Success is detected by a substring match on the raw body, so only the exact text
			// "code":"0" counts. Any other reply shows the server's "message", and a toast appears
			// when the body is not JSON or has no such field.
			if (data.contains("\"code\":\"0\"")) {
				new CustomDialog(RegisterActivity.this, "提交成功，等待审核", "审核通过后会以短信的方式通知用户", null, "确定", null, 4000).showDialog();
			} else {
				try {
					JSONObject json = new JSONObject(data);
					String message = json.getString("message");
					new CustomDialog(RegisterActivity.this, message, null, null, "我知道了", null, 5000).showDialog();
				} catch (Exception e) {
					Tools.showNewToast(RegisterActivity.this, "注册失败");
				}
			}
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Missing or empty address parts become "", so the joined text never contains "null".
			// Street plus street number goes into the detail field, and the service is stopped
			// after this first fix.
			case -100:
				Bundle bundle = msg.getData();
				String province = "";
				if (!TextUtils.isEmpty(bundle.getString("province")))
					province = bundle.getString("province");
				String city = "";
				if (!TextUtils.isEmpty(bundle.getString("city")))
					city = bundle.getString("city");
				String district = "";
				if (!TextUtils.isEmpty(bundle.getString("district")))
					district = bundle.getString("district");
				location = province + city + district;
				String street = "";
				if (!TextUtils.isEmpty(bundle.getString("street")))
					street = bundle.getString("street");
				String streetNumber = "";
				if (!TextUtils.isEmpty(bundle.getString("streetNumber")))
					streetNumber = bundle.getString("streetNumber");
				String adress = street + streetNumber;
				x = bundle.getString("x");
				y = bundle.getString("y");
				Log.i("haha", x + "------" + y);
				et_detailAdress.setText(adress);
				stopService(intent);

				break;
			case -101:
				Tools.showNewToast(RegisterActivity.this, "定位失败");
				break;
			// Store-type choices: the type dialog is given this handler, and message 100 is also
			// sent once the areas have loaded.
			case 100:
				tv_branchType.setText("订货商");
				branchType = "9";
				break;
			case 400:
				tv_branchType.setText("加盟店");
				branchType = "8";
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(RegisterActivity.this, "注册失败，请检查网络");

	}

	@OnClick({ R.id.bt_register, R.id.tv_branchClsno, R.id.tv_branchType })
	private void myOnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_branchClsno:
			// The picker opens only once the area list has loaded; until then a toast is shown.
			if (branchAreas.isEmpty())
				Tools.showNewToast(this, "未找到区域");
			else
				showWheelView("请选择店铺区域", branchAreas);
			break;
		case R.id.bt_register:
			register();
			break;
		case R.id.tv_branchType:
			new CustomDialog(RegisterActivity.this, "请选择门店类型", null, "加盟店", "订货商", handler, 7000).showDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Names are listed in the same order as branchAreas. The listener subtracts one from the wheel
	 * index to match setOffset(1), so wheel index 1 maps to list item 0.
	 */
	private void showWheelView(String title, final List<BranchArea> branchAreas) {
		String[] strs = new String[branchAreas.size()];
		for (int i = 0; i < branchAreas.size(); i++) {
			strs[i] = branchAreas.get(i).getBranchClsname();
		}
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(1);
		wv.setItems(Arrays.asList(strs));
		wv.setSeletion(1);
		// A one-element array lets the anonymous listeners record the choice through a final
		// local.
		final BranchArea[] picked = new BranchArea[1];
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				area = item;
				picked[0] = branchAreas.get(selectedIndex - 1);
			}
		});
		dialog = new AlertDialog.Builder(this).setTitle(title).setView(outerView).show();
		TextView txtSure = (TextView) outerView.findViewById(R.id.txt_sure);
		txtSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the wheel was never moved, nothing is picked, and the default is the second
				// area when there are two or more, otherwise the first. For example, with three
				// areas, branchAreas.get(1) is used.
				if (picked[0] == null) {
					if (branchAreas.size() > 1)
						branchArea = branchAreas.get(1);
					else
						branchArea = branchAreas.get(0);
					area = branchArea.getBranchClsname();
				} else
					branchArea = picked[0];

				tv_branchClsno.setText(area);
				// Clearing area after it is shown keeps a choice from one opening of the picker
				// from carrying into the next.
				area = "";
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// When request 40 is granted, the same service start as in initData runs; a denial only
		// shows a toast.
		case 40:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				intent = new Intent(RegisterActivity.this, LocationService.class);
				LocationService.setHandler(handler);
				startService(intent);
			} else {
				Tools.showNewToast(RegisterActivity.this, "权限未打开，无法定位");
			}
			break;

		default:
			break;
		}
	}

}
