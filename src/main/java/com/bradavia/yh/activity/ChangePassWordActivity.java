/*
 * A password-change screen with two fields. The confirm button is enabled only while both are
 * non-empty, each watcher updating its flag and calling isClick. On confirm, the texts must match.
 * Then the username and the first field are posted as request 100, and getNetData reports the
 * result in a dialog.
 */
package com.bradavia.yh.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

/**
 * 修改密码界面，用户可在此修改自己的密码
 */
public class ChangePassWordActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {
	private EditText et_passWord1, et_passWord2;
	private Button bt_sure;
	/**
	 * Both start true, so the isClick call at the end of formatContent starts the button disabled.
	 */
	private boolean isPassWordNull1 = true, isPassWordNull2 = true;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_changepassword);
		setTitleText("修改密码");
		setOnback(this);
	}

	@Override
	protected void initView() {
		et_passWord1 = (EditText) findViewById(R.id.et_passWord1);
		et_passWord2 = (EditText) findViewById(R.id.et_passWord2);
		bt_sure = (Button) findViewById(R.id.bt_sure);
	}

	@Override
	protected void initData() {
		et_passWord1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This runs on every change, including the clears after a mismatch, so clearing
				// both fields disables the button again.
				isPassWordNull1 = s.length() == 0;
				isClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_passWord2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isPassWordNull2 = s.length() == 0;
				isClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 两个密码框都不为空时确认按钮才可点击
	 */
	public void isClick() {
		if (!isPassWordNull1 && !isPassWordNull2) {
			bt_sure.setClickable(true);
			bt_sure.setBackgroundResource(R.drawable.bt_bg_xml);
		} else {
			bt_sure.setClickable(false);
			bt_sure.setBackgroundResource(R.drawable.bt_bg_false);
		}
	}

	@Override
	protected void formatContent() {
		// 确认按钮
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a mismatch, both fields are emptied and no request is sent.
				if (!et_passWord1.getText().toString().equals(et_passWord2.getText().toString())) {
					et_passWord1.setText("");
					et_passWord2.setText("");
					CustomDialog dialog = new CustomDialog(
							ChangePassWordActivity.this, "两次密码输入不一致",
							null, null, "我知道了", null, 0);
					dialog.showDialog();
				} else {
					setSendNew();
				}
			}
		});
		isClick();
	}
/**
 * 修改密码
 */
	private void setSendNew() {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		// Only the first field is sent, since reaching this point means both fields are equal.
		params.add("password", et_passWord1.getText().toString());
		Asynce_NetWork.asyncHttpPost(Constant.modifyPassword, params, ChangePassWordActivity.this,100,this);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		if(requestCode == 100){
			// Success is detected by the exact substring "code":"0". A response that writes it
			// with spaces, such as "code": "0", counts as failure.
			if(data.contains("\"code\":\"0\"")){
				try {
					new CustomDialog(ChangePassWordActivity.this, "修改成功",null, null,"我知道了", null, 2000).showDialog();
				} catch (Exception e) {
				}
			}else{
				new CustomDialog(ChangePassWordActivity.this, "修改失败",null, null,"我知道了", null, 0).showDialog();
			}
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// Network or server failure shows only a toast. Both fields keep their text, so the user
		// can retry.
		Tools.showNewToast(ChangePassWordActivity.this, "链接服务器失败");
	}
	
}
