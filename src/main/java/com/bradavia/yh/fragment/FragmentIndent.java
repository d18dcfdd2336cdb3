/*
 * Builds the personal-center screen from the current branch, shop and admin data held by Constant,
 * and wires each row to open an activity, start a phone-call dialog or launch the customer-service
 * chat. The open-for-business toggle sends an async POST: request code 200 asks to turn it on and
 * 100 asks to turn it off. getNetData and requestDefeated use those codes to set the toggle to the
 * state the server confirmed, or back to its previous state. clientInfo is filled in setDate
 * before any click can use it.
 */
package com.bradavia.yh.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.squareup.picasso.Picasso;
import com.bradavia.yh.R;
import com.bradavia.yh.activity.ChangePassWordActivity;
import com.bradavia.yh.activity.CollectGoodsActivity;
import com.bradavia.yh.activity.CouponActivity;
import com.bradavia.yh.activity.IntegralActivity;
import com.bradavia.yh.activity.IntentSelfSetActivity;
import com.bradavia.yh.activity.MessageActivity;
import com.bradavia.yh.activity.ProceedsActivity;
import com.bradavia.yh.activity.SearchExchangeActivity;
import com.bradavia.yh.activity.StoredActivity;
import com.bradavia.yh.activity.VipNoActivity;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CallDialog;

import java.util.HashMap;

/** 
 * @描述 ：个人中心页面
 */
public class FragmentIndent extends Fragment implements View.OnClickListener,Asynce_NetWork.AsynceHttpInterface{
	/**
	 * Checked means online business is on. onClick reads it to choose which request to send, and
	 * the callbacks set it to the confirmed or restored state.
	 */
	private ToggleButton tbtn_open;		//营业开关
	/**
	 * Its text is the number the call row offers to dial. Empty text makes that row do nothing.
	 */
	private TextView tv_serviceTel;	//客服电话
	
	/**
	 * Holds branch details that are passed to MQIntentBuilder when the customer-service row is
	 * tapped. It is filled in setDate, so it is ready before any click.
	 */
	private HashMap<String, String> clientInfo = new HashMap<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_indent, null);
		((ImageView) v.findViewById(R.id.iv_back)).setVisibility(View.GONE);
		((TextView)v.findViewById(R.id.tv_title)).setText("个人中心");
		// Runs on every onCreateView, so labels are rebuilt from the current Constant values. The
		// later put calls overwrite the same five keys, so clientInfo never grows.
		setDate(v);
		return v;
	}

	private void setDate(View v) {
		tbtn_open = (ToggleButton) v.findViewById(R.id.tbtn_open);
		// Checked only when wxState is exactly "1". A null value or any other string shows the
		// toggle as off.
		tbtn_open.setChecked("1".equals(Constant.getBranch().getWxState()));
		tbtn_open.setOnClickListener(this);
		
		//余额
		RelativeLayout rl_stored = (RelativeLayout) v.findViewById(R.id.rl_stored);
		rl_stored.setOnClickListener(this);
		//回款金额
		RelativeLayout rl_proceeds = (RelativeLayout) v.findViewById(R.id.proced);
		rl_proceeds.setVisibility(View.GONE);
		rl_proceeds.setOnClickListener(this);
		//我的积分
		RelativeLayout rl_jifen = (RelativeLayout) v.findViewById(R.id.rl_jifen);
		rl_jifen.setOnClickListener(this);
		//积分、云币
		TextView tv_myJifen = (TextView) v.findViewById(R.id.tv_myJifen);
		if("1".equals("14")){
			tv_myJifen.setText("我的云币");
		}else{
			tv_myJifen.setText("我的积分");
		}
		
		//寻货兑换
		RelativeLayout rl_searchExchange = (RelativeLayout) v.findViewById(R.id.rl_searchExchange);
		rl_searchExchange.setOnClickListener(this);
		if("2".equals("14")){
			rl_jifen.setVisibility(View.GONE);
			rl_searchExchange.setVisibility(View.GONE);
		}
		
		//会员卡
		RelativeLayout rl_vipNo = (RelativeLayout) v.findViewById(R.id.rl_vipNo);
		rl_vipNo.setOnClickListener(this);
		
		//个人中心背景图片
		ImageView momo = (ImageView)v.findViewById(R.id.momo1);
		// The image URL is the base URL followed by the branch's memo1 path. Picasso loads it
		// asynchronously into the view.
		Picasso.with(getActivity()).load(Constant.getBaseUrl() + Constant.getBranch().getMemo1()).into(momo);
		
		// 个人中心基本信息赋值
		TextView store_name = (TextView) v.findViewById(R.id.st_name);
		// Shows the name with the branch number in brackets. For example, name "A" and number
		// "001" display as "A(001)".
		store_name.setText(Constant.getBranch().getBranchName() + "(" + Constant.getBranch().getBranchNo() + ")");
		TextView store_tel = (TextView) v.findViewById(R.id.st_tel);
		store_tel.setText(Constant.getBranch().getBranchTel());
		TextView store_addres = (TextView) v.findViewById(R.id.st_addres);
		store_addres.setText(Constant.getBranch().getAddress());
		
		// 个人设置
		ImageView setWork= (ImageView) v.findViewById(R.id.indent_set);
		setWork.setOnClickListener(this);
		
		// 消息
		RelativeLayout mess = (RelativeLayout) v.findViewById(R.id.indent_messege);
		mess.setOnClickListener(this);
		
		// 优惠券
		RelativeLayout coupons = (RelativeLayout) v.findViewById(R.id.indent_coupons);
		coupons.setOnClickListener(this);
		
		//收藏
		RelativeLayout rl_collect = (RelativeLayout) v.findViewById(R.id.rl_collect);
		rl_collect.setOnClickListener(this);
		if("2".equals("14")){
			rl_collect.setVisibility(View.GONE);
		}
		
		// 拨打电话
		RelativeLayout tel = (RelativeLayout) v.findViewById(R.id.indent_tel);
		tel.setOnClickListener(this);
		
		// 修改密码
		RelativeLayout changePass = (RelativeLayout) v.findViewById(R.id.indent_chagePass);
		changePass.setOnClickListener(this);
		
		//联系客服
		RelativeLayout rl_customerServices = (RelativeLayout) v.findViewById(R.id.rl_customerServices);
		// The row is made visible only when MEIQIASTATE is 1. Otherwise it keeps the visibility
		// set in the layout, while the listener is attached either way.
		if(Constant.MEIQIASTATE==1){
			rl_customerServices.setVisibility(View.VISIBLE);
		}
		rl_customerServices.setOnClickListener(this);
		
		//客服电话
		tv_serviceTel = (TextView) v.findViewById(R.id.tv_serviceTel);
		// The service number comes from getYhBranch rather than getBranch. An empty or null value
		// becomes "", which disables the call row.
		tv_serviceTel.setText(TextUtils.isEmpty(Constant.getYhBranch().getBranchTel())?"":Constant.getYhBranch().getBranchTel()+"");
		
		// These keys are what the chat SDK receives as client info when the chat starts.
		clientInfo.put("门店名称", Constant.getBranch().getBranchName());
		clientInfo.put("门店编号", Constant.getBranch().getBranchNo());
		clientInfo.put("门店电话", Constant.getBranch().getBranchTel());
		clientInfo.put("门店老板", Constant.getBranch().getBranchMan());
		clientInfo.put("门店地址", Constant.getBranch().getAddress());	
		
		//版本号
		TextView tv_versionsNo = (TextView) v.findViewById(R.id.tv_versionsNo);
		tv_versionsNo.setText("当前版本: "+Tools.getAppVerson(getActivity()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.indent_set:	// 个人设置
				Tools.setOpenActivity(getActivity(), IntentSelfSetActivity.class);
				break;
			// By the time the click listener runs, the toggle has already flipped. isChecked() is
			// therefore the state the user wants: checked sends wxStateOn with code 200, and
			// unchecked sends wxStateOff with code 100.
			case R.id.tbtn_open:
				// Both requests carry the same credentials and branch number. They differ only in
				// URL and request code.
				RequestParams params = new RequestParams();
		    	params.add("username", Constant.getAdmin().getUsername());
		    	params.add("token", Constant.getAdmin().getToken());
		    	params.add("platform", "1");
		    	params.add("branchNo", Constant.getBranch().getBranchNo());
				if(tbtn_open.isChecked()){	//开启
					Asynce_NetWork.asyncHttpPost(Constant.wxStateOn, params, this, 200, getActivity());
				}else{
					Asynce_NetWork.asyncHttpPost(Constant.wxStateOff, params, this, 100, getActivity());
				}
				break;
			case R.id.rl_stored:	//余额
				Tools.setOpenActivity(getActivity(), StoredActivity.class);
				break;
			case R.id.rl_jifen:	//积分、云币
				Tools.setOpenActivity(getActivity(), IntegralActivity.class);
				break;
			case R.id.indent_coupons:	 // 优惠券
				Tools.setOpenActivity(getActivity(), CouponActivity.class);
				break;
			case R.id.rl_searchExchange:	// 寻货兑换
				Tools.setOpenActivity(getActivity(), SearchExchangeActivity.class);
				break;
			case R.id.rl_collect:	//收藏的商品
				Tools.setOpenActivity(getActivity(), CollectGoodsActivity.class);
				break;
			case R.id.proced: // 回款明细
				Tools.setOpenActivity(getActivity(), ProceedsActivity.class);
				break;
			case R.id.indent_messege: // 收件箱
				Tools.setOpenActivity(getActivity(), MessageActivity.class);// 跳转到消息
				break;
			case R.id.indent_tel: // 拨打电话
				// The trimmed number must be non-empty before the dialog opens, so a blank or
				// whitespace-only number shows nothing.
				if(!TextUtils.isEmpty(tv_serviceTel.getText().toString().trim())){
					CallDialog callDlg = new CallDialog(getActivity(), "客服电话", "",
							tv_serviceTel.getText().toString());
					callDlg.showDialog();
				}
				break;
			case R.id.rl_vipNo: // 会员卡
				Tools.setOpenActivity(getActivity(), VipNoActivity.class);
				break;
			case R.id.indent_chagePass: // 更改密码
				Tools.setOpenActivity(getActivity(), ChangePassWordActivity.class);
				break;
			case R.id.rl_customerServices:	//美洽客服
				// Starts the chat with the branch details collected in clientInfo.
				Intent intent = new MQIntentBuilder(getActivity())
						.setClientInfo(clientInfo).build();
				startActivity(intent);			
				break;
			default:
				break;
		}		
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Success is detected by finding the substring "code":"0" in the raw response text. Any
		// other reply counts as failure, and the toggle is put back to the opposite of the
		// requested state. For example, a failed off request (100) leaves it checked.
		if (requestCode == 100) {			
			if (data.contains("\"code\":\"0\"")) {				
				Tools.showNewToast(getActivity(), "关闭在线营业成功");
				tbtn_open.setChecked(false);
			} else {
				Tools.showNewToast(getActivity(), "关闭在线营业出错");
				tbtn_open.setChecked(true);
			}
		} else if (requestCode == 200) {
			// This is the "turn on" reply (code 200). Success keeps the toggle checked, and
			// failure unchecks it again.
			if (data.contains("\"code\":\"0\"")) {
				Tools.showNewToast(getActivity(), "开启在线营业成功");
				tbtn_open.setChecked(true);
			} else {
				Tools.showNewToast(getActivity(), "开启在线营业出错");
				tbtn_open.setChecked(false);
			}
		} 
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// The request never reached a server reply, so the toggle returns to where it was before
		// the click. An off request (100) goes back to checked, and an on request (200) goes back
		// to unchecked.
		Tools.showNewToast(getActivity(), "链接服务器失败，请检查网络");
		if (requestCode == 100) {
			tbtn_open.setChecked(true);
		} else if (requestCode == 200) {
			tbtn_open.setChecked(false);
		}
	}
}
