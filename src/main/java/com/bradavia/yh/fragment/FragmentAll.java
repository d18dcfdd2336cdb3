/*
 * Shows two grids of function tiles, one for purchase orders and one for retail orders, each tile
 * with an order count, plus a salesperson contact strip and a message icon. onCreateView binds the
 * views, builds the tile arrays and adapters, and sends the salesperson request. onStart resets
 * the message icon, asks the server for notices, and recounts orders from the local LitePal tables
 * on pool threads. Those tasks fill orderNumber and b2cOrderNumber in place and then signal the
 * main-thread handler to redraw the matching grid, while server replies come back through
 * getNetData keyed by request code 100 or 200. Tile taps either open an activity with a "title"
 * extra or ask the hosting activity, which must implement FromFragmentAll, to switch tabs.
 */
package com.bradavia.yh.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.activity.AccountCheckingActivity;
import com.bradavia.yh.activity.BuyIndentActivity;
import com.bradavia.yh.activity.CouponActivity;
import com.bradavia.yh.activity.DaishouhuoActivity;
import com.bradavia.yh.activity.MessageActivity;
import com.bradavia.yh.activity.StoredActivity;
import com.bradavia.yh.activity.WxGoodsManagerActivity;
import com.bradavia.yh.adapter.Caigou_girdAdapter;
import com.bradavia.yh.adapter.Lingshou_adapter;
import com.bradavia.yh.entity.CustomerOrder;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ThreadPoolManager;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CallDialog;
import com.bradavia.yh.view.LxhGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 全部功能界面
 */

public class FragmentAll extends Fragment implements Asynce_NetWork.AsynceHttpInterface,View.OnClickListener{

	/**
	 * Parallel to cg_str and ls_str: index i of an image array and of the text array describe the
	 * same tile, and the click switches use that same position, so cg has 10 entries in each array
	 * and ls has 11.
	 */
	private int[] cg_img, ls_img;//全部功能的背景图片

	/**
	 * Counts for the purchase tiles. The same array object is handed to Caigou_girdAdapter, so it
	 * must be filled in place and never replaced, or the adapter would keep the old array; size
	 * five matches indices 0 to 4 written by setB2BCount.
	 */
	private int[] orderNumber = new int[5];//显示订单数量
	/**
	 * Retail counterpart handed to Lingshou_adapter; setB2CCount writes only indices 0 to 3, so
	 * index 4 stays 0.
	 */
	private int[] b2cOrderNumber = new int[5];

	private String[] cg_str, ls_str;//全部功能的文字信息
	
	private LxhGridView caigou, lingshou;//零售选货平台，二批采购平台
	
	/**
	 * Runs on the main thread because it is created in onCreateView: what 1 redraws the purchase
	 * grid and what 2 the retail grid, so pool threads never touch views.
	 */
	private Handler hanlder;
	
	private Lingshou_adapter lingshou_adapter;
	private Caigou_girdAdapter caigou_adapter;
	
	/**
	 * Shared by the retail tile clicks; each click overwrites it before starting the activity.
	 */
	private Intent ient;//用于界面跳转

	private ImageView iv_message;

	/**
	 * Replaced by the purchase counting task in onStart with every Master row; setB2BCount reads
	 * it right after that assignment in the same task.
	 */
	private List<Master> masters = new ArrayList<Master>();

	/**
	 * Null until the retail counting task assigns it; setB2CCount reads it only after that
	 * assignment in the same task.
	 */
	private List<CustomerOrder> coo;

	private LinearLayout ll_ywy;

	private TextView tv_name;

	private TextView tv_seeOrder;

	private TextView tv_tel;

	private LinearLayout ll_tel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		// initView must run first, because init attaches adapters and listeners to the grids found
		// there.
		initView(v);
		init();
		return v;
	}


	private void initView(View v) {
		caigou = (LxhGridView) v.findViewById(R.id.lingshou_girdview);
		lingshou = (LxhGridView) v.findViewById(R.id.caigou_girdview);
		ImageView iv_back = (ImageView) v.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText("全部功能");
		iv_message = (ImageView) v.findViewById(R.id.iv_message);

		iv_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Tools.setOpenActivity(getActivity(), MessageActivity.class);
			}
		});

		// ll_ywy is made visible only in getNetData, after a reply to request 100 parses.
		ll_ywy = (LinearLayout) v.findViewById(R.id.ll_ywy);
		ll_tel = (LinearLayout) v.findViewById(R.id.ll_tel);
		ll_tel.setOnClickListener(this);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_seeOrder = (TextView) v.findViewById(R.id.tv_seeOrder);
		tv_seeOrder.setOnClickListener(this);
		tv_tel = (TextView) v.findViewById(R.id.tv_tel);
	}

	/**
	 * Creates the handler here, and onCreateView runs before onStart, so the handler and both
	 * adapters exist before any counting task can post to it.
	 */
	private void init() {

		cg_img = new int[] { R.drawable.qb_tp, R.drawable.qb_zp,R.drawable.qb_rmactivity , R.drawable.qb_yhquan, R.drawable.qb_dfkuan,
							 R.drawable.qb_dshuo, R.drawable.qb_dpjia, R.drawable.qb_qxiao, R.drawable.qb_czaccount,R.drawable.qb_thorder };
		ls_img = new int[] { R.drawable.qb_dsh, R.drawable.qb_dqhuo,R.drawable.qb_shzhong,
							 R.drawable.qb_dpjia, R.drawable.qb_qxiao, R.drawable.qb_yybb,
							 R.drawable.qb_eval, R.drawable.qb_mysy, R.drawable.updown,R.drawable.stock,R.drawable.billchecking  };
		
		cg_str = new String[] { "统配进货", "直配进货", "热门活动", "优惠券","待付款",
								"待收货", "已完成", "已取消","账户余额","退货单" };
		ls_str = new String[] { "待送货", "待取货", "送货中", "已完成", "已取消",
								"我的收益", "顾客评价", "运营报表","商品管理","库存盘点","收银对账"};
		
		// setView must precede the handler's messages, which dereference both adapters.
		setView();
		setFormat();
		
		hanlder = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					caigou_adapter.notifyDataSetChanged();
					break;
				case 2:
					lingshou_adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};

		// Request code 100 marks the salesperson reply in getNetData; the branch number here comes
		// from the admin record, while onStart's notice request takes it from
		// Constant.getBranch().
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.findSalesManInfo, params, this, 100,getActivity());

	}

	private void setView() {
		caigou_adapter = new Caigou_girdAdapter(getActivity(), cg_str, cg_img,orderNumber);
		caigou.setAdapter(caigou_adapter);

		lingshou_adapter = new Lingshou_adapter(getActivity(), ls_img, ls_str,b2cOrderNumber);
		lingshou.setAdapter(lingshou_adapter);

	}

	/**
	 * 设置点击事件效果
	 */
	private void setFormat() {
		// Positions follow ls_str: 0 to 4 open DaishouhuoActivity titled with the tile's own text,
		// 5, 6, 7 and 9 only show a toast, 8 opens the goods manager and 10 account checking; any
		// other position does nothing.
		lingshou.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					ient = new Intent(getActivity(), DaishouhuoActivity.class);
					ient.putExtra("title", "待送货");
					getActivity().startActivity(ient);
					break;
				case 1:
					ient = new Intent(getActivity(), DaishouhuoActivity.class);
					ient.putExtra("title", "待取货");
					getActivity().startActivity(ient);
					break;
				case 2:
					ient = new Intent(getActivity(), DaishouhuoActivity.class);
					ient.putExtra("title", "送货中");
					getActivity().startActivity(ient);
					break;
				case 3:
					ient = new Intent(getActivity(), DaishouhuoActivity.class);
					ient.putExtra("title", "已完成");
					getActivity().startActivity(ient);
					break;
				case 4:
					ient = new Intent(getActivity(), DaishouhuoActivity.class);
					ient.putExtra("title", "已取消");
					getActivity().startActivity(ient);
					break;
				case 5:
					Tools.showNewToast(getActivity(), "功能正在完善");
					break;
				case 6:
					Tools.showNewToast(getActivity(), "功能正在完善");
					break;
				case 7:
					Tools.showNewToast(getActivity(), "功能正在完善");
					break;
				case 8:

					ient = new Intent(getActivity(), WxGoodsManagerActivity.class);
					startActivity(ient);
					break;
				case 9:
					Tools.showNewToast(getActivity(), "功能正在完善");
					break;
				case 10:

					Tools.setOpenActivity(getActivity(), AccountCheckingActivity.class);
					break;


				}
			}
		});
		caigou.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast throws ClassCastException on the first tap if the host activity does
				// not implement FromFragmentAll.
				FromFragmentAll mainActivity = (FromFragmentAll) getActivity();

				// Positions 0 to 2 switch tabs, for example position 1 calls toFragment(1, 2); 4
				// to 7 and 9 open BuyIndentActivity titled with the tile's text; 3 opens coupons
				// and 8 the account balance.
				switch (position) {
				case 0:
					mainActivity.toFragment(1, 1);
					break;
				case 1:
					mainActivity.toFragment(1, 2);
					break;
				case 2:
                    mainActivity.toFragment(0, 0);
					break;
				case 3:
					Tools.setOpenActivity(getActivity(), CouponActivity.class);
					break;
				case 4://"待付款",
					Intent intent4 = new Intent(getActivity(), BuyIndentActivity.class);
					intent4.putExtra("title", "待付款");
					getActivity().startActivity(intent4);

					break;
				case 5://"待收货",
					Intent intent5 = new Intent(getActivity(), BuyIndentActivity.class);
					intent5.putExtra("title", "待收货");
					getActivity().startActivity(intent5);

					break;
				case 6://"已完成",
					Intent intent6 = new Intent(getActivity(), BuyIndentActivity.class);
					intent6.putExtra("title", "已完成");
					getActivity().startActivity(intent6);
					break;
				case 7://"已取消",
					Intent intent7 = new Intent(getActivity(), BuyIndentActivity.class);
					intent7.putExtra("title", "已取消");
					getActivity().startActivity(intent7);
					break;
				case 8:
					Tools.setOpenActivity(getActivity(), StoredActivity.class);
					break;
				case 9:
					Intent intent11 = new Intent(getActivity(), BuyIndentActivity.class);
					intent11.putExtra("title", "退货单");
					getActivity().startActivity(intent11);
					break;


				}
			}


		});
		
	}


	@Override
	public void onStart() {
		super.onStart();

		// Reset on every start, so the icon shows message_yes only when this start's notice reply
		// finds a matching notice.
		iv_message.setImageResource(R.drawable.message_no);

		// Request code 200 marks the notice reply in getNetData.
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getBranch().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.findNotice, params, this, 200,getActivity());


		// The two counting tasks run on pool threads. Each writes only its own list and array,
		// then posts its own code to the handler. The counting methods are synchronized, so the
		// tasks of an earlier onStart do not add into the same array at once.
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				coo = DataSupport.findAll(CustomerOrder.class);
				setB2CCount();
				hanlder.sendEmptyMessage(2);
			}
		});

		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				masters = DataSupport.findAll(Master.class);
				setB2BCount();
				hanlder.sendEmptyMessage(1);
			}
		});
	}

	//设置 b2b平台 订单数量 0待付款，1待收货， 2待发货  3已完成，4已取消
	private synchronized void setB2BCount() {
		// Classifies each Master by orderState, payWay, acctFlag, approveFlag and codPayAmt.
		// Example: orderState "1", payWay "4", codPayAmt 0 and acctFlag "0" passes the first test
		// and adds 1 to slot 0; the same order with acctFlag "1" fails it and passes the slot-1
		// test instead.
		orderNumber[0] = 0;
		orderNumber[1] = 0;
		orderNumber[2] = 0;
		orderNumber[3] = 0;
		orderNumber[4] = 0;
		for (Master master : masters) {
			if ("1".equals(master.getOrderState())) {
				// payWay "4" splits on codPayAmt: zero or less is treated like payWay "1", where
				// acctFlag decides, and above zero like payWay "0", where approveFlag decides.
				if (("1".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt() <= 0 )) && ("0".equals(master.getAcctFlag()) || "3".equals(master.getAcctFlag()))) {
					orderNumber[0]++;
				}
				if (("0".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt() > 0 )) && "0".equals(master.getApproveFlag())) {
					orderNumber[0]++;
				}
			}
			// State "1" is tested by both blocks, yet each order adds at most one to slots 0 and 1
			// together: the payWay groups of the two tests in each block are disjoint, acctFlag
			// sets {0,3} and {1,2} do not overlap, and approveFlag "0" and "1" do not either.
			if ("1".equals(master.getOrderState()) || "2".equals(master.getOrderState())  || "3".equals(master.getOrderState()) || "6".equals(master.getOrderState()) ) {
				if (("1".equals(master.getPayWay()) || "2".equals(master.getPayWay()) || "3".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt() <= 0 )|| "5".equals(master.getPayWay())) && ("1".equals(master.getAcctFlag()) || "2".equals(master.getAcctFlag()))) {
					orderNumber[1]++;
				}
				if (("0".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt() > 0 )) && "1".equals(master.getApproveFlag())) {
					orderNumber[1]++;
				}
			}
			if ("5".equals(master.getOrderState()) ) {
				orderNumber[2]++;
			}
			if ("4".equals(master.getOrderState()) ) {
				orderNumber[3]++;
			}
			if ("7".equals(master.getOrderState()) || "8".equals(master.getOrderState()) || "9".equals(master.getOrderState())) {
				orderNumber[4]++;
			}
		}
	}


	//0待抢单，1待发货， 2待验货  3已完成
	private synchronized void setB2CCount() {
		// Tests are independent ifs, so one order can count in two slots: type "2" with
		// transferType "1" and orderState "0" adds to index 1 and index 3.
		b2cOrderNumber[0] = 0;
		b2cOrderNumber[1] = 0;
		b2cOrderNumber[2] = 0;
		b2cOrderNumber[3] = 0;

		for (CustomerOrder co : coo) {
			if ("0".equals(co.getType())) {
				if ("3".equals(co.getTransferType())) {
					if ("0".equals(co.getOrderState())) {
						//待抢单
						b2cOrderNumber[0]++;
					}
				}
			}


			// Not gated by type, so any type with transferType "1" and orderState "0" is counted
			// here.
			if ("1".equals(co.getTransferType())) {
				if ("0".equals(co.getOrderState())) {
					//待发货
					b2cOrderNumber[1]++;
				}
			}

			if ("1".equals(co.getType())) {
				if ("3".equals(co.getTransferType())) {
					//待验货
					b2cOrderNumber[2]++;
				}
			}
			if ("2".equals(co.getType())) {
				//已完成
				b2cOrderNumber[3]++;
			}
		}

	}

	/**
	 * For 100 the strip is shown before the fields are read, so a reply without "name" or "phone"
	 * leaves it visible with the earlier text; every parse error is swallowed.
	 */
	@Override
	public void getNetData(int requestCode, String data) {
		if (requestCode == 100) {

			try {
				JSONObject object = new JSONObject(data);
				object = object.getJSONObject("data");

				ll_ywy.setVisibility(View.VISIBLE);
				tv_name.setText(object.getString("name"));
				tv_tel.setText(object.getString("phone"));

			} catch (Exception e) {

			}
		} else if (requestCode == 200) {
			// Only replies whose raw text contains "code":"0" written without spaces are parsed;
			// the first notice with state "1" or "0" switches the icon and ends the loop.
			if (data.contains("\"code\":\"0\"")) {
				try {
					JSONObject object = new JSONObject(data);
					JSONArray arrays = object.getJSONArray("data");
					for (int i = 0; i < arrays.length() ; i++) {
						String state = arrays.getJSONObject(i).getString("state");

						if ("1".equals(state) || "0".equals(state)) {
							iv_message.setImageResource(R.drawable.message_yes);

							break;
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A failed request changes nothing, so the icon keeps message_no and the strip its earlier
	 * state.
	 */
	@Override
	public void requestDefeated(int requestCode, String data) {
	}


	/**
	 * Implemented by the hosting activity; purchase tiles 0 to 2 call it, for example
	 * toFragment(1, 1) for position 0.
	 */
	public interface  FromFragmentAll {

		void toFragment(int tab, int page);

	}

	@Override
	public void onClick(View v) {
		// The call dialog opens only when tv_tel has text, that is after request 100 filled it;
		// tv_seeOrder opens BuyIndentActivity with a title none of the grid tiles use.
		switch (v.getId()) {


			case R.id.ll_tel:
				if (!TextUtils.isEmpty(tv_tel.getText().toString())) {
					new CallDialog(getActivity(), tv_name.getText().toString(), null,
							tv_tel.getText().toString()).showDialog();
				}
				break;

			case R.id.tv_seeOrder:

				Intent intent = new Intent(getActivity(), BuyIndentActivity.class);
				intent.putExtra("title", "业务员推荐");
				getActivity().startActivity(intent);

				break;
		}
	}
}
