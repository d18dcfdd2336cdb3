/*
 * Lets the user set the server address. The value is stored under "url" in the "user" preferences
 * and as the single MyUrl row, and is copied into Constant's base URLs.
 */
package com.bradavia.yh.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.MyUrl;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import org.litepal.crud.DataSupport;

public class ChangeInter extends BaseActivity implements View.OnClickListener {
	private EditText et_b2bUrl;
	//用于存取B2B
	private SharedPreferences sp;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_changinter);
		setTitleText("设置网络地址");
		setOnback(this);
	}

	@Override
	protected void initView() {
		et_b2bUrl = (EditText) findViewById(R.id.et_b2bUrl);
		Button btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// 根据服务器不同地址设置默认值
		String service = "14";
		String serviceUrl = "";
		if ("1".equals(service)) {
			serviceUrl = "demo.server1.example/gold";
		} else if ("2".equals(service)) {
			serviceUrl = "server2.example";
		} else if ("3".equals(service)) {
			serviceUrl = "server3.example";
		} else if ("4".equals(service)) {
			serviceUrl = "203.0.113.4";
		} else if ("5".equals(service)) {
			serviceUrl = "server5.example";
		} else if ("6".equals(service)) {
			serviceUrl = "203.0.113.6";
		} else if ("7".equals(service)) {
				serviceUrl = "server7.example";
		} else if ("8".equals(service)) {
			serviceUrl = "server8.example";
		} else if ("9".equals(service)) {
			serviceUrl = "server9.example";
		} else if ("10".equals(service)) {
			serviceUrl = "server10.example:89";
		} else if ("11".equals(service)) {
			serviceUrl = "server11.example";
		} else if ("12".equals(service)) {
			serviceUrl = "203.0.113.12";
		} else if ("13".equals(service)) {
			serviceUrl = "203.0.113.13:8080";
		} else if("14".equals(service)){
			serviceUrl = "203.0.113.14:7086";
		}
		et_b2bUrl.setText(sp.getString("url", serviceUrl));
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void formatContent() {
		// The warning dialog is shown every time this screen is built.
		CustomDialog dialog = new CustomDialog(ChangeInter.this, "警告! 请不要随意修改本页内容", null, null, "我知道了", null, 0);
		dialog.showDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			String b2bUrl = et_b2bUrl.getText().toString().trim();
			b2bUrl = b2bUrl.replace("http://", "");
			// Rejects an empty address or one containing a backslash, and keeps the old settings.
			if(b2bUrl.length()==0 || b2bUrl.contains("\\")){
				Tools.showNewToast(ChangeInter.this,"B2B地址输入为空或包含非法字符");
				return;
			}
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("url", b2bUrl);
			ed.apply();
			Constant.appBaseUrl = "http://"+b2bUrl + "/app/app!";
			Constant.baseUrl = "http://"+b2bUrl;
			
			// Clearing MyUrl first leaves exactly one saved row with the new pair.
			DataSupport.deleteAll(MyUrl.class);
			MyUrl mu = new MyUrl(Constant.appBaseUrl, Constant.baseUrl);
			mu.save();
			
			Constant.setUrl(Constant.appBaseUrl);
			finish();
			break;
		}
	}
}
