/*
 * Resets a password with two requests. bt_sendCode posts the phone number to sendCode under
 * request code 100. bt_sure runs local checks first, then posts phone, new password and code to
 * modifyPassword under request code 200. Both buttons first require an 11-character phone number.
 * getNetData tells the replies apart by request code, and after a successful reset it returns the
 * phone and password with result code 100 and closes.
 */
package com.bradavia.yh.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import org.json.JSONObject;

/**
 * 找回密码：给手机号发验证码，凭验证码设置新密码，成功后把手机号和新密码带回登录页(resultCode 100)
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {
	private EditText et_tel, et_code, et_passWord1, et_passWord2;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_findpassword);
		setTitleText("找回密码");
		setOnback(this);
	}

	@Override
	protected void initView() {
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_code = (EditText) findViewById(R.id.et_code);
		et_passWord1 = (EditText) findViewById(R.id.et_passWord1);
		et_passWord2 = (EditText) findViewById(R.id.et_passWord2);
		Button bt_sendCode = (Button) findViewById(R.id.bt_sendCode);
		Button bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sendCode.setOnClickListener(this);
		bt_sure.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// 登录页输入的手机号
		et_tel.setText(getIntent().getStringExtra("tel"));
	}

	@Override
	protected void formatContent() {
	}

	/**
	 * Runs for both buttons, so the length check guards both requests; for example, a 10-digit
	 * number shows a toast and sends nothing.
	 */
	@Override
	public void onClick(View v) {
		String tel = et_tel.getText().toString().trim();
		if (tel.length() != 11) {
			Tools.showNewToast(this, "手机号码不正确");
			return;
		}
		RequestParams params = new RequestParams();
		switch (v.getId()) {
		case R.id.bt_sendCode: // 获取验证码
			params.add("phone", tel);
			Asynce_NetWork.asyncHttpPost(Constant.sendCode, params, this, 100, this);
			break;
		case R.id.bt_sure: // 设置新密码
			String password = et_passWord1.getText().toString();
			if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
				Tools.showNewToast(this, "请输入验证码");
			} else if (TextUtils.isEmpty(password)) {
				Tools.showNewToast(this, "请输入新密码");
			} else if (!password.equals(et_passWord2.getText().toString())) {
				et_passWord1.setText("");
				et_passWord2.setText("");
				new CustomDialog(this, "两次密码输入不一致", null, null, "我知道了", null, 0).showDialog();
			} else {
				params.add("username", tel);
				params.add("password", password);
				params.add("code", et_code.getText().toString().trim());
				Asynce_NetWork.asyncHttpPost(Constant.modifyPassword, params, this, 200, this);
			}
			break;
		}
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Success means the raw reply contains the literal text "code":"0". Any other reply goes
		// to a dialog showing its message field, or to a toast when that field cannot be read.
		if (!data.contains("\"code\":\"0\"")) {
			try {
				new CustomDialog(this, new JSONObject(data).getString("message"), null, null, "我知道了", null, 0).showDialog();
			} catch (Exception e) {
				Tools.showNewToast(this, "操作失败，请重试");
			}
		} else if (requestCode == 100) {
			Tools.showNewToast(this, "验证码已发送，请查收短信");
		} else if (requestCode == 200) {
			Tools.showNewToast(this, "密码设置成功，请登录");
			Intent intent = new Intent();
			intent.putExtra("tel", et_tel.getText().toString().trim());
			// Read from the field again when the reply arrives, so the password sent back is
			// whatever the field holds at that moment.
			intent.putExtra("password", et_passWord1.getText().toString());
			// Result code 100 carries the tel and password extras back to the screen that started
			// this one.
			setResult(100, intent);
			finish();
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(this, "链接服务器失败");
	}
}
