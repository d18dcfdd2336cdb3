/*
 * Shows the order list for the category passed in as the "title" extra, keeping orders in the
 * local LitePal table and pulling only newer ones from the server. onStart and pull-to-refresh run
 * searchMasterOrder, which reads the newest local modifyDate on a pool thread and posts message 3
 * to the handler; the handler sends the request. getNetData replaces each returned order by order
 * number, then getMasters filters the table on a pool thread and posts message 1 to show the list.
 * Typing in the search box filters the loaded list and posts message 2. The handler is created in
 * formatContent, so messages sent before that would fail.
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
import com.bradavia.yh.adapter.Lv_BuyIndent;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ThreadPoolManager;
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
import org.litepal.crud.DataSupport;

/**
 * 订单列表，显示所有订单列表内容
 */
public class BuyIndentActivity extends BaseActivity implements XListView.IXListViewListener, Asynce_NetWork.AsynceHttpInterface {
	private XListView lv_buyIndent;
	private EditText et_sousuo;
	private ProgressBar prog;
	private TextView tv_noOrder;
	private RelativeLayout rl_noOrder;
	private String title;
	private String time;
	private Lv_BuyIndent adapter;
	private Handler handler;
	/**
	 * Holds the matches for the current search text. It is cleared and refilled on every text
	 * change, and is shown only through message 2.
	 */
	private ArrayList<Master> searchMasters = new ArrayList<>();
	/**
	 * The last list read by setMasters for this screen's title. The search filters this list, and
	 * the failure paths use its emptiness to decide whether to reload from the database.
	 */
	private List<Master> ms = new ArrayList<>();
	private Gson gson = new Gson();
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_buyindent);
		setOnback(this);
		title = getIntent().getStringExtra("title");
		setTitleText(title);
	}

	@Override
	protected void initView() {
		lv_buyIndent = (XListView) findViewById(R.id.lv_buyIndent);
		lv_buyIndent.setPullLoadEnable(false);
		lv_buyIndent.setPullRefreshEnable(true);
		lv_buyIndent.setXListViewListener(this);
		
		et_sousuo = (EditText) findViewById(R.id.ta_sousuo);
		rl_noOrder = (RelativeLayout) findViewById(R.id.rl_noOrder);
		prog = (ProgressBar) findViewById(R.id.prog);
		tv_noOrder = (TextView) findViewById(R.id.tv_noOrder);
		tv_noOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_noOrder.setVisibility(View.GONE);
				prog.setVisibility(View.VISIBLE);
				onRefresh();
			}
		});
	}

	@Override
	protected void initData() {
		//搜索框内容变化监听
		et_sousuo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the clear done by onRefresh, so an empty box shows
				// the whole of ms again.
				searchOrders(s.toString().trim());
			}
		});
	}

	/**
	 * Case-insensitive substring match on the order number. For example, "ab" matches "XAB12". An
	 * empty query matches every order.
	 */
	private void searchOrders(String orderNo) {
		searchMasters.clear();
		for (int i = 0; i < ms.size(); i++) {
			Master master = ms.get(i);
			if(master.getOrderNo().toLowerCase().contains(orderNo.toLowerCase())) {
				searchMasters.add(master);
			}
		}
		handler.sendEmptyMessage(2);
	}

	@Override
	protected void formatContent() {
		// A Handler built with no Looper argument binds to the thread that calls formatContent.
		// Pool threads therefore reach the views only by posting messages here.
		handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if(msg.what == 1) {
					// 显示本地订单列表
					setVisible(ms);
				} else if(msg.what == 2) {
					//显示搜索结果
					setVisible(searchMasters);
				}else if(msg.what == 3){
					// Message 3 carries the newest local modifyDate in obj. It is null when the
					// table is empty, and is sent as the modifyDate parameter so the server can
					// return only changed orders.
					RequestParams params = new RequestParams();
					params.add("token", Constant.getAdmin().getToken());
					params.add("username", Constant.getAdmin().getUsername());
					params.add("platform","1");
					params.add("modifyDate", (String) msg.obj);
					params.add("branchNo",Constant.getAdmin().getBranchNo());		
					Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params, BuyIndentActivity.this,100,BuyIndentActivity.this);					
				}

			}
		};
	}

	/**
	 * Each call builds a new adapter over the given list. An empty list hides the list view and
	 * shows the tappable "no orders" text, which starts a refresh when tapped.
	 */
	private void setVisible(List<Master> masters) {
		if (masters.size() > 0) {
			lv_buyIndent.setVisibility(View.VISIBLE);
			rl_noOrder.setVisibility(View.GONE);
			adapter = new Lv_BuyIndent(BuyIndentActivity.this,
					masters);
			lv_buyIndent.setAdapter(adapter);
		} else {
			lv_buyIndent.setVisibility(View.GONE);
			rl_noOrder.setVisibility(View.VISIBLE);
			prog.setVisibility(View.GONE);
			tv_noOrder.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh() {
		// Clearing the box fires afterTextChanged, which resets any search before new data
		// arrives.
		et_sousuo.setText("");
		searchMasterOrder();	
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 完成刷新操作，显示本次刷新时间
	 */
	private void onLoad() {
		// Ends both the refresh and load-more indicators and stamps the header with the current
		// time as HH:mm:ss. It is called on success, on parse failure and on request failure.
		lv_buyIndent.stopRefresh();
		lv_buyIndent.stopLoadMore();
		DateFormat datef = new SimpleDateFormat("HH:mm:ss");
		time = datef.format(new Date());
		lv_buyIndent.setRefreshTime(time);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		try {
			// 获取服务器 新的订单列表
			JSONObject json = new JSONObject(data);
			JSONArray arrays = json.getJSONArray("data");
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject object = arrays.getJSONObject(i);
				Master master = gson.fromJson(object.toString(),
						Master.class);
				//删除数据库中同订单号的旧记录
				DataSupport.deleteAll(Master.class,"orderno = ?",master.getOrderNo());
				master.save();
			}
			getMasters();
			onLoad();
		} catch (Exception e) {
			// Any exception lands here, including a missing "data" key. Orders saved before the
			// failure stay in the table. The list is reloaded only if nothing has been shown yet.
			if(ms.isEmpty()){
				getMasters();
			}
			onLoad();
			Log.i("haha", "订单解析错误");
		}
	
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(BuyIndentActivity.this, "刷新失败");
		// A failed request keeps the current list. The database is read only when nothing has been
		// loaded yet.
		if (ms.isEmpty()) {
			getMasters();
		}
		onLoad();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so returning to it fetches changes again.
		searchMasterOrder();
	}
	/**
	 * 取本地最新订单的修改时间，向服务器请求更新的订单
	 */
	private void searchMasterOrder(){
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				// Ordering by modifyDate descending and taking the first row gives the latest
				// local change time, as compared by the database's own ordering of that column.
				Master master = DataSupport.order("modifyDate desc").findFirst(Master.class);
				String masterDate = null;
				if(master != null){
					masterDate = master.getModifyDate();
				}
				Message msg = new Message();
				msg.what = 3;
				msg.obj = masterDate;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 在后台读取本地订单并刷新列表
	 */

	private void getMasters(){
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				// ms is replaced on a pool thread before message 1 is posted. The handler reads it
				// only after that message arrives.
				ms = setMasters();
				handler.sendEmptyMessage(1);

			}
		});

	}

	/**
	 * 根据订单列表的不同状态筛选本地订单，按创建时间倒序
	 */
	private List<Master> setMasters() {
		List<Master> mm = new ArrayList<>();
		// Categories not matched below leave mm empty, which makes setVisible show the "no orders"
		// view.
		List<Master> masters = DataSupport.findAll(Master.class);

			if("待付款".equals(title)){
				for (Master master:masters) {
					if("1".equals(master.getOrderState())){
						// && binds tighter than ||, so this reads: payWay "1", or payWay "4" with
						// codPayAmt at or below 0; and in either case acctFlag "0" or "3".
						if(("1".equals(master.getPayWay())||("4".equals(master.getPayWay())) && master.getCodPayAmt()<=0) && ("0".equals(master.getAcctFlag()) || "3".equals(master.getAcctFlag()))){
							if(!mm.contains(master)){
								mm.add(master);
							}
						}
						// This is the counterpart for payWay "0", or payWay "4" with codPayAmt
						// above 0. For these, approveFlag "0" decides membership instead of
						// acctFlag.
						if(("0".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt()>0) ) && "0".equals(master.getApproveFlag())){
							if(!mm.contains(master)){
								mm.add(master);
							}
						}
					}
				}
			}else if("待收货".equals(title)){
				for (Master master:masters) {
					// For these four order states, a Master is added when either its acctFlag or
					// its approveFlag branch holds, split by payWay and codPayAmt as in the first
					// category.
					if("1".equals(master.getOrderState()) || "2".equals(master.getOrderState()) || "3".equals(master.getOrderState()) || "6".equals(master.getOrderState())){
						if("1".equals(master.getPayWay()) || "2".equals(master.getPayWay()) || "3".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt()<=0) || "5".equals(master.getPayWay()) ){
							if("1".equals(master.getAcctFlag()) || "2".equals(master.getAcctFlag())){
								if(!mm.contains(master)){
									mm.add(master);
								}
							}
						}
						if((("0".equals(master.getPayWay())) || ("4".equals(master.getPayWay()) && master.getCodPayAmt()>0) ) && "1".equals(master.getApproveFlag())){
							if(!mm.contains(master)){
								mm.add(master);
							}
						}
					}
				}
			}else if("已完成".equals(title)){
				// For the remaining categories, the database query result replaces mm outright.
				mm = DataSupport.where("orderstate = ?","5").find(Master.class);
			}else if("已取消".equals(title)){
				mm = DataSupport.where("orderstate = ?","4").find(Master.class);
			}else if("退货单".equals(title)){
				mm = DataSupport.where("orderstate = ? or orderstate = ? or orderstate = ?","7","8","9").find(Master.class);
			}else if("业务员推荐".equals(title)){
				mm = DataSupport.where("sheetSource = ? ","yewuyuan").find(Master.class);
			}
		// createDate values are compared as text, with rhs before lhs, so larger strings come
		// first. For example, "10:05" sorts above "09:30". A null becomes the text "null".
		Collections.sort(mm, new Comparator<Master>() {
			@Override
			public int compare(Master lhs, Master rhs) {
				return String.valueOf(rhs.getCreateDate()).compareTo(String.valueOf(lhs.getCreateDate()));
			}
		});

		return mm;
	}
}
