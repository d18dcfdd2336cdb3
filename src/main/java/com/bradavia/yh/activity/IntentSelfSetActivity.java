/*
 * Settings screen offering clear cache, about and log out. Clear cache goes through a confirmation
 * CustomDialog that is handed handler. When handler receives code 100 it resets the download flag,
 * empties the shared in-memory goods lists and every listed local table, closes all tracked
 * activities and opens the login screen. Log out does the same navigation but clears only the cart
 * list and leaves stored data in place. ed_download is set in initData and must exist before
 * handler runs.
 */
package com.bradavia.yh.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.ChildGoodsCls;
import com.bradavia.yh.entity.CollectGoods;
import com.bradavia.yh.entity.CustomerOrder;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.entity.ParentGoodsCls;
import com.bradavia.yh.entity.Record;
import com.bradavia.yh.entity.SupcustCls;
import com.bradavia.yh.utils.ActivityCollector;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.view.CustomDialog;

import org.litepal.crud.DataSupport;

public class IntentSelfSetActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Editor for the downloadGoodsCls preferences; handler writes the isDownlaod flag through it.
	 */
	private SharedPreferences.Editor ed_download;
	/**
	 * Only the clear-cache dialog is given this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any code other than 100 is ignored.
			if (msg.what != 100) return;
			MainActivity.refreshTime = 0;
			//清除缓存
			ed_download.putBoolean("isDownlaod", false);
			// commit writes synchronously, so the flag is false on disk before the tables are
			// wiped.
			ed_download.commit();
				//清空缓存
				Constant.buyGoodss.clear();
				Constant.checkgoods.clear();
				Constant.gss.clear();
				DataSupport.deleteAll(BuyGoods.class);
				DataSupport.deleteAll(Goods.class);
				DataSupport.deleteAll(ParentGoodsCls.class);
				DataSupport.deleteAll(ChildGoodsCls.class);
				DataSupport.deleteAll(Master.class);
				DataSupport.deleteAll(Record.class);
				DataSupport.deleteAll(SupcustCls.class);
				DataSupport.deleteAll(CustomerOrder.class);
				DataSupport.deleteAll(CollectGoods.class);
				// The tables and lists are emptied before the activity stack is closed and login
				// is opened.
				ActivityCollector.exit();
				openActivity(LoginActivity.class, null);
		};
	};
	@Override
	protected void setView() {
		setContentView(R.layout.in_set);
		setOnback(this);
		setTitleText("设置");
	}
	
	@Override
	protected void initView() {
		TextView exit=(TextView)findViewById(R.id.exit);
		RelativeLayout clear_Cache=(RelativeLayout)findViewById(R.id.clear_the_cache);
		RelativeLayout about=(RelativeLayout)findViewById(R.id.aboutUs);
		about.setOnClickListener(this);
		exit.setOnClickListener(this);
		clear_Cache.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		SharedPreferences sp_download= getSharedPreferences("downloadGoodsCls", MODE_PRIVATE);
		ed_download= sp_download.edit();
	}
	
	@Override
	protected void formatContent() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_the_cache:
			new CustomDialog(this, "确认要清除缓存吗", "清除缓存数据，并回到登录页面。", "取消", "确定", handler, 7000).showDialog();
			break;
		case R.id.aboutUs:
			openActivity(AboutUsActivity.class, null);
			break;
		case R.id.exit:
			MainActivity.refreshTime = 0;
			ActivityCollector.exit();
			openActivity(LoginActivity.class, null);
			//清空缓存
			Constant.buyGoodss.clear();
			break;
		default:
			break;
		}	
	}
}
