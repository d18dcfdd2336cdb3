/*
 * Message centre that lists notices from the server and lets the user open or clear them. onStart
 * and a successful delete both call findNotice (request 100). getNetData keeps notices in state 1
 * or 3, sorts them newest first and shows them, then readAllMessage reports those in state 1 as
 * state 3. The delete button confirms through CustomDialog, and its code 100 to handler sends
 * every listed notice number with state 2 (request 200). seeDetail fetches an order (request 300)
 * and opens an order screen, with dialog shown while that request runs.
 */
package com.bradavia.yh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.MessageAdapter;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MessageActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {
	
	private Dialog dialog;
	private ListView lv_message;
	private Gson gson =new Gson();
	private LinearLayout ll_noMessage;
	/**
	 * Holds only the notices shown; it is cleared and refilled on each successful query and left
	 * unchanged when the query fails.
	 */
	private List<com.bradavia.yh.entity.Message> messages = new ArrayList<>();
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what==100 ) {
				// Joins every notice number with commas and drops the last one, e.g. notices 12
				// and 15 give "12,15," then "12,15". The delete button raises the dialog only when
				// messages is not empty, so there is always a trailing comma to strip.
				StringBuffer sb = new StringBuffer();
				for (com.bradavia.yh.entity.Message message : messages) {
					sb.append(message.getNoticeNo()+",");
				}
				String noticeNos = sb.toString().substring(0, sb.toString().length()-1);
				modifyNotice(noticeNos, "2");
			}else if (msg.what ==200) {
				// After a successful delete the list is queried again so the screen shows what the
				// server still holds.
				findNotice();
			}
		};
	};
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_message);
		setTitleText("消息中心");
		setOnback(this);
	}
	
	@Override
	protected void initView() {
		dialog = createLoadingDialog(this, "请稍后...");
		lv_message = (ListView) findViewById(R.id.lv_message);
		ll_noMessage = (LinearLayout) findViewById(R.id.ll_noMessage);
		TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!messages.isEmpty()) {
					new CustomDialog(MessageActivity.this, "确定清空全部消息？", null, "取消", "确定", handler, 7000).showDialog();
				}else {
					Tools.showNewToast(getApplication(), "没有消息");
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void formatContent() {
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so notices are reloaded after returning from
		// a detail screen.
		findNotice();
	}
	
	/**
	 * 获取
	 */
	@Override
	public void getNetData(int requestCode, String data) {
		if (requestCode==100) {
			// Success is judged by finding the text "code":"0" in the raw response rather than by
			// parsing it.
			if (data.contains("\"code\":\"0\"")) {
				messages.clear();
				try {
					JSONArray arrays = new JSONObject(data).getJSONArray("data");
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject object = arrays.getJSONObject(i);
						com.bradavia.yh.entity.Message message = gson.fromJson(object.toString(), com.bradavia.yh.entity.Message.class);
						// Notices in any other state are dropped.
						if ("1".equals(message.getState())||"3".equals(message.getState())) {
							messages.add(message);
						}
					}
					// Called before the empty check so the empty-list view replaces the list when
					// nothing is kept.
					setVisible();
					if (messages.isEmpty()) {
						return;
					}
					Collections.sort(messages, new Comparator<com.bradavia.yh.entity.Message>() {
						@Override
						public int compare(com.bradavia.yh.entity.Message lhs, com.bradavia.yh.entity.Message rhs) {
							// Compares creation dates as strings in reverse, so the newest comes
							// first when the string forms sort in date order; a null date becomes
							// "null".
							return String.valueOf(rhs.getCreateDate()).compareTo(String.valueOf(lhs.getCreateDate()));
						}
					});
					MessageAdapter adapter = new MessageAdapter(this, messages);
					lv_message.setAdapter(adapter);	
				} catch (Exception e) {
					setVisible();
				}
			}else {
				setVisible();
			}
			// Runs after every query result, successful or not; it returns early on an empty list.
			readAllMessage();
		}else if (requestCode ==200) {
			if (data.contains("\"code\":\"0\"")) {
				Tools.showNewToast(getApplication(), "消息删除成功");
				handler.sendEmptyMessage(200);
			}else {
				Tools.showNewToast(getApplication(), "消息删除出错");
			}
		} else if (requestCode ==300) {
			try {
				JSONArray arrays = new JSONObject(data).getJSONArray("data");
				// 只处理第一条订单
				if (arrays.length() > 0) {
					JSONObject object = arrays.getJSONObject(0);
					Master master = gson.fromJson(object.toString(), Master.class);
					// Deleting rows with the same order number before saving keeps one local copy
					// per order.
					DataSupport.deleteAll(Master.class, "orderno = ?", master.getOrderNo());
					master.save();
					Intent intent ;
					// Order states 3 and 5 open the receiving screen; every other state opens the
					// order screen.
					if ("3".equals(master.getOrderState()) || "5".equals(master.getOrderState())) {
						intent = new Intent(this, B2BReceiveActivity.class);
					}else {
						intent = new Intent(this, B2BOrderActivity.class);
					}
					intent.putExtra("master", master);
					startActivity(intent);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			} catch (Exception e) {
				dialog.dismiss();
				Tools.showNewToast(getApplication(), "查询订单出错");
				Log.i("haha", "订单解析错误");
			}
		}
	}
	
	@Override
	public void requestDefeated(int requestCode, String data) {
		// Handles failure of every request code alike, which also closes the loading dialog shown
		// by seeDetail.
		Tools.showNewToast(getApplication(), "链接服务器失败，请检查网络");
		dialog.dismiss();
		setVisible();
	}
	
	private void setVisible(){
		if (messages.isEmpty()) {
			ll_noMessage.setVisibility(View.VISIBLE);
			lv_message.setVisibility(View.GONE);
		}else {
			ll_noMessage.setVisibility(View.GONE);
			lv_message.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 查询
	 */
	private void findNotice() {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getBranch().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.findNotice, params, this, 100, this);
	}
	
	/**
	 * 修改
	 */
	private void modifyNotice(String noticeNos,String state) {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getBranch().getBranchNo());
		params.add("noticeNo", noticeNos);
		params.add("state", state);
		Asynce_NetWork.asyncHttpPost(Constant.modifyNotice, params, this, 200, this);
	}

	/**
	 * 查看详情
	 */
	public void seeDetail(String noticeType , String data) {
		// Only type 3 notices, whose data holds an order sheet number, have a detail view.
		if ("3".equals(noticeType)) {
			if (TextUtils.isEmpty(data)) {
				Tools.showNewToast(getApplication(), "获取订单号失败");
			}else {
				dialog.show();
				RequestParams params = new RequestParams();
				params.add("token", Constant.getAdmin().getToken());// 获取当前登录账号的信息
				params.add("username", Constant.getAdmin().getUsername());// 获取当前登录账号信息
				params.add("platform", "1");
				params.add("sheetNo", data);
				// Unlike the other requests, branchNo here comes from the admin record, not the
				// branch record.
				params.add("branchNo", Constant.getAdmin().getBranchNo());// 获取当前登录账号信息
				Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params, this, 300, this);
			}
		}else {
			Tools.showNewToast(getApplication(), "暂未开放");
		}
		
	}
	
/**************************************以下为功能方法**********************************************/
	
	/** 设置信息为已读 */
	private void readAllMessage(){
		if (messages.isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (com.bradavia.yh.entity.Message message : messages) {
			if ("1".equals(message.getState())||"0".equals(message.getState())) {
				sb.append(message.getNoticeNo()+",");
			}
		}
		if (!TextUtils.isEmpty(sb)) {
			String noticeNos = sb.toString().substring(0, sb.toString().length()-1);
			RequestParams params = new RequestParams();
			params.add("username", Constant.getAdmin().getUsername());
			params.add("token", Constant.getAdmin().getToken());
			params.add("platform", "1");
			params.add("branchNo", Constant.getBranch().getBranchNo());
			params.add("noticeNo", noticeNos);
			params.add("state", "3");
			// Request code 400 has no branch in getNetData, so the reply is ignored.
			Asynce_NetWork.asyncHttpPost(Constant.modifyNotice, params, this, 400, this);
		}
	}
	
}
