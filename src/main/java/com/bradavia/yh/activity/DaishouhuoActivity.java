/*
 * Shows locally stored orders filtered by the screen title and keeps them in step with the server
 * through an incremental sync. Each updateB2C call (on start, pull-to-refresh or a tap on the
 * empty overlay) first shows the loading overlay, then posts the newest local modifyDate. The
 * reply is parsed on a pool thread, and each order replaces any stored row with the same sheetno.
 * Success, parse error and request failure all end in message 4, which reloads from the database,
 * sorts and either binds the list or shows the empty hint. The cos list is shared by getB2C, sort
 * and the adapter.
 */
package com.bradavia.yh.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.OnlineAdapter;
import com.bradavia.yh.entity.CustomerOrder;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.DateUtil;
import com.bradavia.yh.utils.ThreadPoolManager;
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
import org.litepal.crud.DataSupport;

public class DaishouhuoActivity extends BaseActivity implements XListView.IXListViewListener,
		Asynce_NetWork.AsynceHttpInterface {
	private XListView lv_buyIndent;
	private DateFormat date;
	private String title;
	private RelativeLayout rv_noOrder;
	private ProgressBar progressBar;
	private TextView tv_tishi;
	// 线上订单集合
	private List<CustomerOrder> cos = new ArrayList<CustomerOrder>();
	private Gson gson = new Gson();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				lv_buyIndent.setEnabled(false);
				rv_noOrder.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				tv_tishi.setVisibility(View.GONE);
				break;
			case 2:
				rv_noOrder.setVisibility(View.GONE);
				break;
			case 3:
				rv_noOrder.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tv_tishi.setVisibility(View.VISIBLE);
				break;
			case 4:
				getB2C();
				sort();
				if (cos.size() > 0) {
					rv_noOrder.setVisibility(View.GONE);
					lv_buyIndent.setVisibility(View.VISIBLE);
					lv_buyIndent.setEnabled(true);
					OnlineAdapter online_adapter = new OnlineAdapter(
							DaishouhuoActivity.this,cos);
					lv_buyIndent.setAdapter(online_adapter);
				} else {
					lv_buyIndent.setVisibility(View.GONE);
					// An empty result after filtering (including a title that matches none of the
					// branches in getB2C) ends up on the "no orders" hint rather than an empty
					// list.
					handler.sendEmptyMessage(3);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void setView() {
		setContentView(R.layout.activity_daishouhuo);
		setOnback(this);
		title = getIntent().getStringExtra("title");
		setTitleText(title);
	}

	@Override
	protected void initView() {
		lv_buyIndent = (XListView) findViewById(R.id.lv_daishouhuo);
		lv_buyIndent.setPullLoadEnable(false);
		lv_buyIndent.setPullRefreshEnable(true);
		lv_buyIndent.setXListViewListener(this);
		rv_noOrder = (RelativeLayout) findViewById(R.id.rv_noOrder);
		progressBar = (ProgressBar) findViewById(R.id.prog);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void formatContent() {
		date = new SimpleDateFormat("HH:mm:ss");
		rv_noOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateB2C();
			}
		});
	}

	/** 从数据库中查询B2C订单 */
	private List<CustomerOrder> getB2C() {
		cos.clear();
		List<CustomerOrder> allOrders = DataSupport.findAll(CustomerOrder.class);
		//只要待接单 没得配送
		if ("待送货".equals(title)) {
			for (CustomerOrder co : allOrders) {
				if ("0".equals(co.getType()) && "3".equals(co.getTransferType()) && "0".equals(co.getOrderState())) {
					cos.add(co);
				}
			}
		} 
		//只要待取货
		else if ("待取货".equals(title)) {
			for (CustomerOrder co : allOrders) {
				if ("1".equals(co.getTransferType()) && "0".equals(co.getOrderState())) {
					cos.add(co);
				}
			}
		} 
		//只要送货中
		else if ("送货中".equals(title)) {
			for (CustomerOrder co : allOrders) {
				if ("1".equals(co.getType()) && "3".equals(co.getTransferType())) {
					cos.add(co);
				}
			}
		} 
		//只要已完成
		else if ("已完成".equals(title)) {
			for (CustomerOrder co : allOrders) {
				if ("2".equals(co.getType())) {
					cos.add(co);
				}
			}
		} //只要已取消
		else if("已取消".equals(title)){
			for (CustomerOrder co : allOrders) {
				if ("4".equals(co.getOrderState())) {
					cos.add(co);
				}
			}
		}
		return cos;
	}

	/** 排序 */
	private void sort() {
		if (cos.isEmpty() || cos.size() < 2)
			return;
		Collections.sort(cos, new Comparator<CustomerOrder>() {
			@Override
			public int compare(CustomerOrder lhs, CustomerOrder rhs) {
				Date date1 = DateUtil.stringToDate(lhs.getDate());
				Date date2 = DateUtil.stringToDate(rhs.getDate());
				// 按日期降序，最新的订单在前
				if (date1.before(date2)) {
					return 1;
				}
				if (date1.after(date2)) {
					return -1;
				}
				return 0;
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// 更新B2C
		updateB2C();
		// The pull header closes at once, while the overlay from message 1 keeps showing progress
		// until message 4 arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		updateB2C();
	}

	private void onLoad() {
		lv_buyIndent.stopRefresh();
		lv_buyIndent.stopLoadMore();
		lv_buyIndent.setRefreshTime(date.format(new Date()));
	}

	/** 更新B2C订单 */
	private void updateB2C() {
		handler.sendEmptyMessage(1);
		// Uses the newest stored modifyDate as the sync point. When no order is stored yet,
		// custDate stays null and is posted as such.
		CustomerOrder cu = DataSupport.order("modifyDate desc").findFirst(
				CustomerOrder.class);
		String custDate = null;
		if (cu != null)
			custDate = cu.getModifyDate();
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("orderState", "");
		params.add("modifyDate", custDate);
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		// Request code 100 is passed through to getNetData and requestDefeated, which both ignore
		// it.
		Asynce_NetWork.asyncHttpPost(Constant.customerOrder, params, this,
				100, this);
	}

	@Override
	public void getNetData(int requestCode, final String data) {
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray arrays = new JSONObject(data)
							.getJSONArray("data");
					for (int i = 0; i < arrays.length(); i++) {
						CustomerOrder co = gson.fromJson(arrays.get(i)
								.toString(), CustomerOrder.class);
						JSONArray items = arrays.getJSONObject(i)
								.getJSONArray("items");
						// The nested items array is stored as raw JSON text on the order rather
						// than being mapped by Gson.
						co.setItem(items.toString());
						// Two overlapping syncs must not both delete before either saves.
						synchronized (CustomerOrder.class) {
							DataSupport.deleteAll(CustomerOrder.class, "sheetno = ?", co.getSheetNo());
							co.save();
						}
					}
				} catch (Exception e) {
					Log.i("haha", "更新b2c订单解析错误");
				} finally {
					// Runs even after a parse error, so the list is always rebuilt from whatever
					// the database already holds.
					handler.sendEmptyMessage(4);
				}
			}
		});
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// A network failure still shows the cached orders through message 4.
		handler.sendEmptyMessage(4);
	}
}
