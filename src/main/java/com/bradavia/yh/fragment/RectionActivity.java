/*
 * Drives a supplier screen inside a host view, with a horizontal RecyclerView of supplier
 * categories above an XListView of suppliers. The constructor loads the stored categories, and
 * zhipei must run next: it picks a category code, binds the views, issues the first search for all
 * suppliers and puts a "全部" entry at the head of the categories. Category taps, pull-to-refresh
 * and taps on the empty text call getSearchSupcust with a category code, or null for all. Replies
 * are parsed on a pool thread and passed to the handler, which updates sup, Constant.buySup and
 * the visibility of the list, progress and empty text.
 */
package com.bradavia.yh.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.yh.R;
import com.bradavia.yh.activity.SupplyActivity;
import com.bradavia.yh.adapter.Caigou_sup_adapter;
import com.bradavia.yh.adapter.SupCls_Adapter;
import com.bradavia.yh.entity.Supcust;
import com.bradavia.yh.entity.SupcustCls;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ThreadPoolManager;
import com.bradavia.yh.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RectionActivity implements SupCls_Adapter.MySupItemClickListener,Asynce_NetWork.AsynceHttpInterface,XListView.IXListViewListener{
	private List<SupcustCls> parCls;
	private List<Supcust> sup = new ArrayList<Supcust>();

	private XListView listV;
	private SupCls_Adapter rv_Adapter;
	private Gson gson = new Gson();
	private RecyclerView re_parentCls;

	private Caigou_sup_adapter sup_Adapter;
	private RelativeLayout jindu;
	private RelativeLayout rl_supplier;

	 private TextView tv_noSupplier;
	 private String index;
	 private View v;
	 private Context context;
	 private Activity activity;
	 private String time;
/*****
 * 分销 初始化方法
 ***/
public RectionActivity(Context context,Activity activity,View v){
		this.v = v;
		this.context = context;
		this.activity = activity;
		if (parCls != null) {
			parCls.clear();
		} else {
			parCls = new ArrayList<SupcustCls>();
		}
		// Categories come only from the local store; no request is made for them here.
		parCls.addAll(DataSupport.findAll(SupcustCls.class));
}	

public void zhipei(){
	if(parCls.size()>0){
		// index is read before setView inserts "全部" at position 0, so it takes the first stored
		// category's code.
		index = parCls.get(0).getSupcustCls();
	}
	startView();
	setView();
}

private void startView() {
	/** 父分类 **/
	
	re_parentCls = (RecyclerView)v.findViewById(R.id.re_parentCls);
	LinearLayoutManager layoutManager = new LinearLayoutManager(context);
	layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
	re_parentCls.setLayoutManager(layoutManager);
	listV = (XListView)v.findViewById(R.id.xlv_supplier);
	// With both flags true, image loading pauses while the list scrolls and while it flings.
	listV.setOnScrollListener(new PauseOnScrollListener(
			ImageLoader.getInstance(), true,
			true));
	listV.setPullRefreshEnable(true);
	listV.setPullLoadEnable(false);
	listV.setXListViewListener(this);
	jindu = (RelativeLayout)v.findViewById(R.id.jindu);
	tv_noSupplier = (TextView)v.findViewById(R.id.tv_noSupplier);
	rl_supplier = (RelativeLayout)v.findViewById(R.id.rl_supplier);
	/**第一次进来查询全部的**/
	getSearchSupcust(null);
	listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context,SupplyActivity.class);
					// position - 1 offsets the header row that comes before the suppliers in the
					// list's positions.
					intent.putExtra("sup", sup.get(position-1));
					context.startActivity(intent);
			}
		});
	 tv_noSupplier.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// "001" is the code of the added "全部" entry, so a retry with it selected asks for
			// every supplier.
			getSearchSupcust("001".equals(index) ? null : index);
		}});
}
private void setView() {


	// The check keeps a second "全部" from being added when the list already starts with one.
	if (parCls.size()== 0 || !"全部".equals(parCls.get(0).getSupcustName())) {
		parCls.add(0, new SupcustCls("全部", "001", "0"));
	}
	rv_Adapter = new SupCls_Adapter(context, parCls, this);
	re_parentCls.setAdapter(rv_Adapter);

}
	/** 分类的点击事件 **/

@Override
	public void onItemClick(View view, int position) {
	rv_Adapter.setSelect(position);
	rv_Adapter.notifyDataSetChanged();
	// index is updated before the query so later refreshes and retries reuse the selected
	// category.
	index = parCls.get(position).getSupcustCls();
	querySup(position);
}


/**
 * UI changes go through this handler because parsing runs on a pool thread. 1 shows progress. 2
 * puts a parsed list into sup, ends loading and picks 3 and 4, or 5. 3 creates the adapter once and
 * afterwards only notifies it. 4 and 5 toggle the list against the empty text.
 */
Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			jindu.setVisibility(View.VISIBLE);
			rl_supplier.setVisibility(View.GONE);
			break;
		case 2:
			jindu.setVisibility(View.GONE);
			rl_supplier.setVisibility(View.VISIBLE);
			// The suppliers parsed on the pool thread replace sup's contents here, and the adapter is
			// told at once.
			if (msg.obj != null) {
				sup.clear();
				sup.addAll((List<Supcust>) msg.obj);
				if (sup_Adapter != null) {
					sup_Adapter.notifyDataSetChanged();
				}
			}
			// Constant.buySup receives the same list object as sup, so later changes to sup are
			// visible through it too.
			Constant.buySup = sup;
			if (sup.isEmpty()) {
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessage(3);
				handler.sendEmptyMessage(4);
			}
			break;
		case 3:
			if (context != null) {
				if (sup_Adapter != null) {
					sup_Adapter.notifyDataSetChanged();

				} else {
					sup_Adapter = new Caigou_sup_adapter(sup, context, activity);
					listV.setAdapter(sup_Adapter);
				}
			}
			break;
		case 4:
			tv_noSupplier.setVisibility(View.GONE);
			listV.setVisibility(View.VISIBLE);
			break;
		case 5:
			tv_noSupplier.setVisibility(View.VISIBLE);
			listV.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

};

/**
 * 搜索供应商
 */
private void getSearchSupcust(String con) {
	// Message 1 hides the supplier area and shows progress until message 2 arrives.
	handler.sendEmptyMessage(1);
	RequestParams params = new RequestParams();
	params.add("username", Constant.getAdmin().getUsername());
	params.add("token", Constant.getAdmin().getToken());
	params.add("supcustNo", Constant.getBranch().getDefaultYHBranchInfo());
	params.add("branchNo", Constant.getBranch().getBranchNo());
	params.add("platform", "1");
	params.add("condition", con);

	Asynce_NetWork.asyncHttpPost(Constant.searchSupcust, params, this, 101,activity);
}

private void querySup(int position){
	// Position 0 is always the "全部" entry, which maps to a null condition.
	if(position == 0){
		getSearchSupcust(null);
	}else{
		getSearchSupcust(index);
	}
}
// 101搜索供应商
/**
 * 请求成功
 */
@Override
public void getNetData(int requestCode, final String data) {

// Success is detected by finding "code":"0" in the raw text; any other reply sends message 2
// without a list, which leaves sup unchanged and hides the progress view.
if (data.contains("\"code\":\"0\"")) {
	// The suppliers are parsed into a new list, which message 2 hands to sup on the UI thread.
	final List<Supcust> supList = new ArrayList<Supcust>();
	ThreadPoolManager.getInstance().executeTask(new Runnable() {
		public void run() {
	try {
		JSONObject json = new JSONObject(data);
		JSONArray supArray = json.getJSONArray("data");
		for (int i = 0; i < supArray.length(); i++) {
			JSONObject json_i = supArray.getJSONObject(i);
				Supcust supcust = gson.fromJson(json_i.toString(),
						Supcust.class);
				supList.add(supcust);
				// Each supplier's minimum delivery amount goes into a shared map keyed by supplier
				// number, replacing any earlier value for that number.
				Constant.supllyMinDeliveryMomey.put(supcust.getSupcustNo(),
						supcust.getMinDeliveryMomey());
			
		}
		handler.obtainMessage(2, supList).sendToTarget();
	} catch (Exception e) {
			// Message 2 is still sent so the progress view hides. Suppliers parsed before the
			// failure still replace sup's contents.
			handler.obtainMessage(2, supList).sendToTarget();
			e.printStackTrace();
	}
		}});
		} else {
			handler.sendEmptyMessage(2);
		}
		}

@Override
public void requestDefeated(int requestCode, String data) {
	// A failed request is handled like a reply without a list: sup keeps its contents and the
	// progress view hides.
	handler.sendEmptyMessage(2);
}
@Override
public void onRefresh() {
	// While "全部" is selected, a refresh asks for every supplier.
	if("001".equals(index) ){
		getSearchSupcust(null);
	}else{
		getSearchSupcust(index);
	}
	onLoad();
}
@Override
public void onLoadMore() {
	
}
private void onLoad() {
	listV.stopRefresh();
	listV.stopLoadMore();
	// onLoad ends the refresh header at once and stamps it with the current time as HH:mm:ss.
	DateFormat datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	Date date = new Date();
	time = datef.format(date);
	listV.setRefreshTime(time);
}
}
