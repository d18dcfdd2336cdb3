/*
 * Shows a paged list of stored-value account records, fetched from the server page by page into
 * one growing list. The first page loads in initData, and pull-to-refresh clears the list and
 * starts again at page 0. Load-more asks for the next page, and a reply with fewer than 20 records
 * turns load-more off. Any parse error is routed into the same failure path as a network error.
 */
package com.bradavia.yh.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.AccountFlowAdapter;
import com.bradavia.yh.entity.AccountFlow;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsActivity extends BaseActivity implements
 		Asynce_NetWork.AsynceHttpInterface, XListView.IXListViewListener {
 
	private XListView xlv_details;
	private List<AccountFlow> flows = new ArrayList<AccountFlow>();
	@SuppressLint("SimpleDateFormat")
	private DateFormat datef = new SimpleDateFormat("HH:mm:ss"); 
	private AccountFlowAdapter adapter;
	private Gson gson = new Gson();
	/**
	 * Zero-based page number of the last page requested. It is shared by onLoadMore, onRefresh and
	 * the failure rollback in requestDefeated.
	 */
	private int page = 0;
  
 	@Override
	protected void setView() {
		setContentView(R.layout.activity_details);
		setTitleText("储值明细");
		setOnback(this);
	}

	@Override
	protected void initView() {
		xlv_details = (XListView) findViewById(R.id.xlv_details);
		xlv_details.setPullLoadEnable(true);
		xlv_details.setPullRefreshEnable(true);
		xlv_details.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		adapter = new AccountFlowAdapter(DetailsActivity.this, flows);
		xlv_details.setAdapter(adapter);
		getAccountFlow(page);
	}

	private void getAccountFlow(int page) {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("pageNo", page + "");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.getAccountFlow, params, this,
				100, this);
	}

	@Override
	protected void formatContent() {
		xlv_details.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void getNetData(int requestCode, String data) {
		try {
			JSONArray arrays = new JSONObject(data).getJSONArray("data");
			// A short page is taken as the last one. For example, 20 records keep load-more on,
			// while 7 records turn it off until the next refresh.
			if (arrays.length() < 20) {
 				xlv_details.setPullLoadEnable(false);
			}
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject object = arrays.getJSONObject(i);
				AccountFlow act = gson.fromJson(object.toString(), AccountFlow.class);
				// Records are appended, so each page adds to the list and only onRefresh clears
				// it.
				flows.add(act);
			}
			adapter.notifyDataSetChanged();
			onLoad();
		} catch (Exception e) {
			e.printStackTrace();
			requestDefeated(requestCode, data);
 		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(getApplication(), "加载失败");
		// A failed load-more asks for the same page on the next pull.
		if (page > 0) page--;
		onLoad();
	}

	@Override
	public void onRefresh() {
		// The list is cleared before the reply arrives, but the adapter is only notified in
		// getNetData.
		flows.clear();
		page = 0;
		getAccountFlow(page);
		xlv_details.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		getAccountFlow(page);
	}
	
	private void onLoad() {
		xlv_details.stopRefresh();
		xlv_details.stopLoadMore();
		xlv_details.setRefreshTime(datef.format(new Date()));
	}
}
