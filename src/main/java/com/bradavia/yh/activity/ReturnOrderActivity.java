/*
 * Lists the user's return orders. formatContent posts a query, and getNetData turns each
 * master/details pair into a ReturnMaster in returnMasters. The handler then shows either a
 * newest-first list or an empty panel. Typing in the search box filters returnMasters by sheet
 * number into nowReturnMasters, shown through message 2. Pull-to-refresh and the empty-panel text
 * both clear the search and query again.
 */
package com.bradavia.yh.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.ReturnOrderAdapter;
import com.bradavia.yh.entity.ReturnMaster;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class ReturnOrderActivity extends BaseActivity implements XListView.IXListViewListener, Asynce_NetWork.AsynceHttpInterface{
	
	private XListView lv_returnOrder;
	private EditText et_sousuo;
	private RelativeLayout rl_noOrder;
	private ProgressBar prog;
	private TextView tv_noOrder;
	private String time;
	
	private ReturnOrderAdapter adapter;

	/**
	 * Full result of the last successful query; the search only reads it.
	 */
	private List<ReturnMaster> returnMasters = new ArrayList<>();
	/**
	 * Subset matching the current search text, rebuilt on every edit.
	 */
	private List<ReturnMaster> nowReturnMasters = new ArrayList<ReturnMaster>();
	/**
	 * A reused buffer that masterSoct fills and returns, so each adapter is handed this same list
	 * instance.
	 */
	private List<ReturnMaster> sortReturnMasters = new ArrayList<ReturnMaster>();

	private Gson gson = new Gson();
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_buyindent);
		setOnback(this);
		setTitleText("退货单");
		
	}

	@Override
	protected void initView() {
		lv_returnOrder = (XListView)findViewById(R.id.lv_buyIndent);
		// Only pull-to-refresh is enabled, which matches the empty onLoadMore.
		lv_returnOrder.setPullLoadEnable(false);
		lv_returnOrder.setPullRefreshEnable(true);
		lv_returnOrder.setXListViewListener(this);
		et_sousuo = (EditText)findViewById(R.id.ta_sousuo);
		rl_noOrder = (RelativeLayout) findViewById(R.id.rl_noOrder);
		prog = (ProgressBar) findViewById(R.id.prog);
		tv_noOrder = (TextView) findViewById(R.id.tv_noOrder);
		tv_noOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty-panel text acts as a retry: it swaps to the progress bar and reloads.
				tv_noOrder.setVisibility(View.GONE);
				prog.setVisibility(View.VISIBLE);
				onRefresh();
			}
		});
	}

	@Override
	protected void initData() {
		et_sousuo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit filters again, including the clear done by onRefresh.
				searchReturnMaster(s.toString().trim());
			}
		});
	}

	@Override
	protected void formatContent() {
		RequestParams params = new RequestParams();
		// Token, user and branch come from the logged-in state in Constant, so this needs a
		// signed-in admin; request code 100 is the only one used here.
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("dbranchNo", Constant.getBranch().getDefaultYHBranchInfo());
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchReturnOrder, params, this, 100, this);
		
	}

	
	@Override
	public void getNetData(int requestCode, String data) {
		try {
			// The refresh indicators are stopped first, so they stop even when parsing fails.
			onLoad();
			JSONObject json = new JSONObject(data);
			JSONArray array = json.getJSONArray("data");
			// The list is cleared only after "data" is found, so a reply without it keeps the
			// previous list on screen.
			returnMasters.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				JSONArray details = object.getJSONArray("details");
				JSONObject master = object.getJSONObject("master");
				ReturnMaster returnMaster = gson.fromJson(master.toString(), ReturnMaster.class);
				// Details are kept as raw JSON text on the master rather than parsed here.
				returnMaster.setReturnDetails(details.toString());
				returnMasters.add(returnMaster);
			}
		} catch (Exception e) {
			Log.i("haha", "退货单解析出错");
			Tools.showNewToast(getApplication(), "查询退货单出错");
		} finally {
			// finally sends message 1 on success and on error alike, so the view always updates.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(getApplication(), "网络链接失败");
		onLoad();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onRefresh() {
		// Clearing the text fires afterTextChanged, which searches with "" and shows every loaded
		// order before the new query returns.
		et_sousuo.setText("");
		formatContent();		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	private void searchReturnMaster(String sheetNo) {
		nowReturnMasters.clear();
		for (int i = 0; i < returnMasters.size(); i++) {
			ReturnMaster returnMaster = returnMasters.get(i);
			// The match is a case-insensitive substring test, and an empty search string matches
			// every order.
			if (returnMaster.getSheetNo().toLowerCase().contains(sheetNo.toLowerCase()))
				nowReturnMasters.add(returnMaster);
		}
		handler.sendEmptyMessage(2);
	}
	
	private void onLoad() {
		lv_returnOrder.stopRefresh();
		lv_returnOrder.stopLoadMore();
		DateFormat datef = new SimpleDateFormat("HH:mm:ss");
		time = datef.format(new Date());
		lv_returnOrder.setRefreshTime(time);
	}
	
	private List<ReturnMaster> masterSoct(List<ReturnMaster> returnMasters){ 
		sortReturnMasters.clear();
		sortReturnMasters.addAll(returnMasters);
		Collections.sort(sortReturnMasters,  new Comparator<ReturnMaster>(){

			public int compare(ReturnMaster lhs, ReturnMaster rhs) {
				// Reversed arguments give a descending order, and the comparison is on text. For
				// example, "3" sorts ahead of "20", because the character 3 is greater than the
				// character 2.
				return String.valueOf(rhs.getCreateDate()).compareTo(String.valueOf(lhs.getCreateDate()));
			}
		});
		return sortReturnMasters;
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// No orders shows the panel with the retry text and hides the progress bar left on
				// by a retry.
				if(returnMasters.isEmpty()){
					lv_returnOrder.setVisibility(View.GONE);
					rl_noOrder.setVisibility(View.VISIBLE);
					prog.setVisibility(View.GONE);
					tv_noOrder.setVisibility(View.VISIBLE);
				}else{
					rl_noOrder.setVisibility(View.GONE);
					lv_returnOrder.setVisibility(View.VISIBLE);
					// Message 1 shows the full list and message 2 shows the search subset; both
					// are sorted newest-first through masterSoct.
					adapter = new ReturnOrderAdapter(masterSoct(returnMasters), ReturnOrderActivity.this);
					lv_returnOrder.setAdapter(adapter);
				}
				
			} else if (msg.what == 2) {
				if(nowReturnMasters.isEmpty()){
					lv_returnOrder.setVisibility(View.GONE);
					rl_noOrder.setVisibility(View.VISIBLE);
					prog.setVisibility(View.GONE);
					tv_noOrder.setVisibility(View.VISIBLE);
				}else{
					rl_noOrder.setVisibility(View.GONE);
					lv_returnOrder.setVisibility(View.VISIBLE);
					adapter = new ReturnOrderAdapter(masterSoct(nowReturnMasters), ReturnOrderActivity.this);
					lv_returnOrder.setAdapter(adapter);
				}
			}

		};
	};
	
}
