/*
 * Shows the branch's cashier bills in four categories, lets the user step between categories and
 * send a check request for one selected unchecked bill. QuerySettlementBill sends request 100, and
 * getNetData refills the four lists from the response and calls setXLV to show the current
 * category. The settle button calls SureAccount, which sends request 200, and a successful reply
 * triggers a new query. Results arrive in getNetData or requestDefeated, keyed by request code.
 * mHandler messages switch the loading overlay, the empty view and the settle button. The fields
 * count and location are shared state: count picks the category, and location picks the selected
 * row.
 */
package com.bradavia.yh.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.XLV_Bill;
import com.bradavia.yh.entity.Bill;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收银对账管理界面
 * 
 */
public class AccountCheckingActivity extends BaseActivity implements View.OnClickListener,
		Asynce_NetWork.AsynceHttpInterface,XListView.IXListViewListener
{
	private String TAG = "AccountCheckingActivity";
	private XListView xlv_bill;// 显示单号的xlv
	private RelativeLayout newProg;// 加载动画
	private TextView tv_money;// 单据总金额
	private TextView tv_billState;// 单据状态
	private TextView tv_billCls;// 单据分类
	private TextView tv_noBill;// 没有单据时显示
	private TextView tv_account_settle;// 结算
	private XLV_Bill adapter;// 单据adapter

	/**
	 * Index order must match the case numbers in setXLV: 0 pending settlement, 1 unchecked, 2
	 * checked, 3 settled.
	 */
	private String[] billClses;// 单据分类
	/**
	 * -1 marks "no row selected" for location.
	 */
	private int DEFAULT_VALUES = -1;// 默认的选中值
	/**
	 * Index of the category now shown. onClick keeps it in 0..3.
	 */
	private int count = 0;
	
	/**
	 * Filled from the "waitSettle" array. getNetData clears and refills this list and the three
	 * below it on every successful query response.
	 */
	private List<Bill> waitSettle_billes = new ArrayList<Bill>();// 待结算单据
	private List<Bill> checking_billes = new ArrayList<Bill>();// 未对账单据
	private List<Bill> checked_billes = new ArrayList<Bill>();// 已对账单据
	private List<Bill> settled_billes = new ArrayList<Bill>();// 已结算单据
	/**
	 * Zero-based index of the selected bill in the list now shown, or -1. SureAccount reads it as
	 * an index into checking_billes.
	 */
	private int location = DEFAULT_VALUES;// 位置

	private String time;
	/**
	 * Formats the "last refreshed" time shown by the list, for example 14:05:09.
	 */
	private DateFormat datef;

	@Override
	protected void setView()
	{
		setContentView(R.layout.activity_accountchecking);
		setTitleText("收银对账");
		setOnback(this);
	}

	@Override
	protected void initView()
	{
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_billState = (TextView) findViewById(R.id.tv_billState);
		tv_billCls = (TextView) findViewById(R.id.tv_billCls);
		tv_noBill = (TextView) findViewById(R.id.tv_noBill);
		tv_account_settle = (TextView) findViewById(R.id.tv_account_settle);
		tv_account_settle.setOnClickListener(this);
		
		xlv_bill = (XListView) findViewById(R.id.xlv_bill);
		// Only pull-to-refresh is enabled, so onLoadMore can stay empty.
		xlv_bill.setPullLoadEnable(false);
		xlv_bill.setPullRefreshEnable(true);
		xlv_bill.setXListViewListener(this);//刷新
		newProg = (RelativeLayout) findViewById(R.id.newProg);
	}

	@Override
	protected void initData()
	{
		billClses = new String[]
		{ "待结算", "未对账", "已对账", "已结算" };

		// Starts the first load. The spinner shown by message 1 is hidden by message 2 when
		// getNetData or requestDefeated runs.
		QuerySettlementBill();
		mHandler.sendEmptyMessage(1);
		
		datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		time =  datef.format(new Date());
		xlv_bill.setRefreshTime(time);
	}

	
	@Override
	protected void formatContent() 
	{
		//xlv选择监听
		xlv_bill.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The clicked position is shifted down by one so that the first bill maps to 0.
				// For example, tapping position 3 selects bill 2, and tapping it again clears the
				// selection back to -1.
				if(location == position-1)//表示点同一个条目
				{
					location = DEFAULT_VALUES;
				}
				else {
					location = position-1;
				}
				// Passes the new selection to the adapter, which highlights that row. An adapter
				// exists here, because rows are only shown after setXLV has set one.
				adapter.SetPositionColor(location);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	
	// 加载动画
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 1 shows the spinner. 2 hides it and ends the pull refresh. 3 swaps the list for the
			// no-bill text. 4 re-enables the settle button.
			switch (msg.what)
			{
			case 1:
				newProg.setVisibility(View.VISIBLE);// 显示
				break;
			case 2:
				newProg.setVisibility(View.GONE);// 隐藏
				// Stops the pull-refresh header after every response or failure. Without this the
				// header would stay spinning.
				onLoad();//刷新
				break;
			case 3:
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				break;
			case 4:
				tv_account_settle.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};

	
	//停止刷新
	private void onLoad() 
	{
		// Stops both the refresh and the load-more indicators, then stamps the refresh time.
		xlv_bill.stopRefresh();//停止刷新
		xlv_bill.stopLoadMore();//停止加载
		datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		time =  datef.format(new Date());
		xlv_bill.setRefreshTime(time);
	}
	

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_left:// 上一个分类
			// Adding the length before subtracting keeps the result non-negative, so the category
			// wraps backward. With count 0 and length 4, (0+4-1)%4 gives 3, the last category.
			count=(count+billClses.length-1)%billClses.length;
			Tools.i(TAG, "count="+count);
			location = DEFAULT_VALUES;
			setXLV();
			break;
		case R.id.iv_right:// 下一个分类
			// Wraps forward. With count 3, the increment gives 4, and 4%4 gives 0.
			count=(++count)%billClses.length;
			location = DEFAULT_VALUES;
			setXLV();
			break;
		case R.id.tv_account_settle:// 本条目做对账处理
			// Disabling the button blocks repeat submissions. Message 4 re-enables it when there
			// is no selection, or when the request succeeds or fails.
			tv_account_settle.setEnabled(false);
			SureAccount();
			break;
		}
	}

	/** 分页处理 */
	public void setXLV()
	{
		int countabs = Math.abs(count);
		// A new adapter is created below, so any earlier selection would no longer point to the
		// right row.
		location = DEFAULT_VALUES;
		tv_billState.setText(billClses[countabs]);// 设置显示状态
		tv_billCls.setText(billClses[countabs] + "账单");
		// The total is the sum of getSheetAmt over the shown list, formatted by Tools.getDouble2.
		// It shows the zero-value format when the list is empty.
		double allMoney = 0.0d;// 总金额
		// The settle button is hidden in every category except a non-empty unchecked list (case
		// 1).
		tv_account_settle.setVisibility(View.GONE);
		switch (countabs)
		{
		case 0:// 待结算
			if (!waitSettle_billes.isEmpty())// 有数据
			{
				xlv_bill.setVisibility(View.VISIBLE);
				tv_noBill.setVisibility(View.GONE);
				for (int i = 0; i < waitSettle_billes.size(); i++)
				{
					allMoney += waitSettle_billes.get(i).getSheetAmt();
				}
				tv_money
						.setText(Tools.getDouble2(allMoney) + "");
				// Each category gets a fresh adapter over its own list object.
				adapter = new XLV_Bill(this, waitSettle_billes);
				xlv_bill.setAdapter(adapter);
			}
			else {
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				tv_money
				.setText(Tools.getDouble2(allMoney) + "");
			}
			
			// The adapter stays null until some category has first had data. When the current list
			// is empty, this call reaches whichever adapter was set last.
			if(adapter != null)
			{
				adapter.setBill(true);
			}
			break;

		case 1:// 未对账
			if (!checking_billes.isEmpty())// 有数据
			{
				xlv_bill.setVisibility(View.VISIBLE);
				tv_noBill.setVisibility(View.GONE);
				for (int i = 0; i < checking_billes.size(); i++)
				{
					allMoney += checking_billes.get(i).getSheetAmt();
				}
				tv_money
						.setText(Tools.getDouble2(allMoney) + "");
				// Only unchecked bills can be checked. This is why SureAccount indexes
				// checking_billes with location.
				tv_account_settle.setVisibility(View.VISIBLE);
				adapter = new XLV_Bill(this, checking_billes);
				xlv_bill.setAdapter(adapter);
			}
			else {
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				tv_money
				.setText(Tools.getDouble2(allMoney) + "");
			}
			if(adapter != null)
			{
				adapter.setBill(false);
			}
			break;
		case 2:// 已对账
			if (!checked_billes.isEmpty())// 有数据
			{
				xlv_bill.setVisibility(View.VISIBLE);
				tv_noBill.setVisibility(View.GONE);
				for (int i = 0; i < checked_billes.size(); i++)
				{
					allMoney += checked_billes.get(i).getSheetAmt();
				}
				tv_money
						.setText(Tools.getDouble2(allMoney) + "");

				adapter = new XLV_Bill(this, checked_billes);
				xlv_bill.setAdapter(adapter);
			}
			else {
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				tv_money
				.setText(Tools.getDouble2(allMoney) + "");
			}
			if(adapter != null)
			{
				adapter.setBill(false);
			}
			break;
		case 3:// 已结算
			if (!settled_billes.isEmpty())// 有数据
			{
				xlv_bill.setVisibility(View.VISIBLE);
				tv_noBill.setVisibility(View.GONE);
				for (int i = 0; i < settled_billes.size(); i++)
				{
					allMoney += settled_billes.get(i).getSheetAmt();
				}
				tv_money
						.setText(Tools.getDouble2(allMoney) + "");

				adapter = new XLV_Bill(this, settled_billes);
				xlv_bill.setAdapter(adapter);
			}
			else {
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				tv_money
				.setText(Tools.getDouble2(allMoney) + "");
			}
			if(adapter != null)
			{
				adapter.setBill(false);
			}
		}
	}

	/** 做对账处理 */
	public void SureAccount()
	{
		// Without a selection, the method only re-enables the button and asks the user to pick a
		// bill.
		if (location == DEFAULT_VALUES)// 未选择单号
		{
			mHandler.sendEmptyMessage(4);
			Tools.showNewToast(this, "请选择结算的单号！");
		}
		else// 单号确认
		{
			// Location indexes checking_billes. This holds because the button only shows in
			// category 1, and setXLV resets the selection on every category change or reload.
			Tools.i(TAG, "单号=" + checking_billes.get(location).getSheetNo()+
					"  ip="+checking_billes.get(location).getOperId());
			String queryBillInfo = Constant.getBaseUrl()
					+ "/master/branch_payapp_master!checkBill.action";
			RequestParams params = new RequestParams();
			params.add("sheetNo", checking_billes.get(location).getSheetNo());
			params.add("operId", checking_billes.get(location).getOperId());
			// Posts the bill's sheetNo and operId. The reply returns as request code 200.
			Asynce_NetWork.asyncHttpPost(queryBillInfo, params, this, 200, this);
		}
	}

	/** 查询账单接口 */
	private void QuerySettlementBill()
	{
		Tools.i(TAG, "BranchNo=" + Constant.getAdmin().getBranchNo());
		// Queries all bills of the logged-in branch by its branchNo. The reply returns as request
		// code 100.
		String queryBillInfo = Constant.getBaseUrl()
				+ "/master/branch_payapp_master!queryBillInfo.action?branchNo="
				+ Constant.getAdmin().getBranchNo();
		Asynce_NetWork.asyncHttpGet(queryBillInfo, this, 100);
	}

	@Override
	public void getNetData(int requestCode, String data)
	{
		// Every response, whatever its code, hides the spinner and ends the pull refresh.
		mHandler.sendEmptyMessage(2);
		Gson gson = new Gson();
		switch (requestCode)
		{
		case 100:
			try
			{
				Tools.i(TAG, "data =" + data.toString());
				JSONObject json = new JSONObject(data);
				
				// A raw substring test detects a null data field. It shows the no-bill view, and
				// break leaves the switch before setXLV, so the lists keep their previous
				// contents.
				if ( data.contains("\"data\":null"))
				{
					mHandler.sendEmptyMessage(3);
					Tools.i(TAG, "return");
					break;
				}
				else {
					// Clearing all four lists before refilling them keeps repeated refreshes from
					// duplicating bills.
					waitSettle_billes.clear();
					checking_billes.clear();
					checked_billes.clear();
					settled_billes.clear();
					// getJSONArray throws if a key is missing. The catch below then leaves the
					// earlier lists filled and the later ones empty, and setXLV still runs.
					JSONArray waitSettle = json.getJSONArray("waitSettle");
					for (int i = 0; i < waitSettle.length(); i++)
					{
						Tools.i(TAG, "waitSettle=" + waitSettle.getJSONObject(i).toString());
						Bill bill = gson.fromJson(waitSettle.getJSONObject(i).toString(), Bill.class);
						waitSettle_billes.add(bill);
					}
					JSONArray checking = json.getJSONArray("checking");
					for (int i = 0; i < checking.length(); i++)
					{
						Tools.i(TAG, "checking=" + checking.getJSONObject(i).toString());
						Bill bill = gson.fromJson(checking.getJSONObject(i).toString(), Bill.class);
						checking_billes.add(bill);
					}
					JSONArray checked = json.getJSONArray("checked");
					for (int i = 0; i < checked.length(); i++)
					{
						Tools.i(TAG, "checked=" + checked.getJSONObject(i).toString());
						Bill bill = gson.fromJson(checked.getJSONObject(i).toString(), Bill.class);
						checked_billes.add(bill);
					}
					JSONArray settled = json.getJSONArray("settled");
					for (int i = 0; i < settled.length(); i++)
					{
						Tools.i(TAG, "settled=" + settled.getJSONObject(i).toString());
						Bill bill = gson.fromJson(settled.getJSONObject(i).toString(), Bill.class);
						settled_billes.add(bill);
					}
					Tools.i(TAG, "checking =" + checking_billes.size());
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
				Log.i(TAG, "解析错误");
			}
			// Redraws the current category from the refilled lists. This also resets the
			// selection.
			setXLV();
			break;
		case 200:
			// The outcome is read by matching the raw text for a string code of "0" or "-1". Any
			// other code only re-enables the button.
			if ( data.contains("\"code\":\"0\""))// 对账成功
			{
				// Reloading moves the checked bill from the unchecked list to the checked list on
				// screen.
				QuerySettlementBill();
				Tools.showNewToast(this, "对账成功！"); 
			}
			else if (data.contains("\"code\":\"-1\""))//单号不存
			{
				Tools.showNewToast(this, "该账单号不存！"); 
			}
			mHandler.sendEmptyMessage(4);
			Tools.i(TAG, "对账接口返回数据="+data.toString());
			break;
		}
	}


	@Override
	public void requestDefeated(int requestCode, String data)
	{
		// A failure still hides the spinner and ends the pull refresh.
		mHandler.sendEmptyMessage(2);
		// When offline, only a network toast is shown. Request 200 also gets its button back,
		// while request 100 keeps the current list view.
		if (!Tools.isNetworkAvailable(this))
		{
			Tools.showNewToast(this, "网络异常！");
			if (requestCode == 200) mHandler.sendEmptyMessage(4);
		}
		else
		{
			switch (requestCode)
			{
			case 100:
				// A failed bill query while online replaces the list with the no-bill text.
				mHandler.sendEmptyMessage(3);
				Tools.showNewToast(this, getResources().getString(R.string.visit_http_fail));
				break;

			case 200:
				mHandler.sendEmptyMessage(4);
				
				Tools.showNewToast(this, getResources().getString(R.string.visit_http_fail));
				break;
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// A pull-to-refresh reruns the branch query, and the reply refills every category.
		QuerySettlementBill();//刷新数据
	}

	@Override
	public void onLoadMore()
	{
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
