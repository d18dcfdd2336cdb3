/*
 * Shows pending online retail orders kept in the LitePal store and refreshes them from the server.
 * onStart, pull-to-refresh and a tap on the empty-list text each call getCurmerOrder, which posts
 * the modifyDate of the most recently modified stored order. getNetData parses the reply, replaces
 * stored rows that share a sheet number, then guolu reloads every stored order, keeps those whose
 * type, transferType and orderState match, and sorts them newest first into coo for the adapter.
 * The search box filters coo by prefix into matchingOrders, and clearing it shows coo again;
 * requestDefeated and the parse-error path share the empty-text and progress handling.
 */
package com.bradavia.yh.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.OnlineAdapter;
import com.bradavia.yh.entity.CustomerOrder;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.DateUtil;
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

public class FragmentReceive extends Fragment implements Asynce_NetWork.AsynceHttpInterface,XListView.IXListViewListener{
	private OnlineAdapter online_adapter;
	private View v;
	/**
	 * coo is the filtered, date-sorted list shown when no search text is set; guolu clears and
	 * refills it in place, and each adapter built from it shares the same list.
	 */
	private List<CustomerOrder> coo = new ArrayList<CustomerOrder>();
	private XListView online_listview;
	private Gson gson = new Gson();
	private ProgressBar pb;
	/**
	 * matchingOrders is cleared and refilled by every search, so it only ever holds the result of
	 * the latest query.
	 */
	private ArrayList<CustomerOrder> matchingOrders = new ArrayList<>();
	private TextView tv_noOrder;
	private String time;
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			v = inflater.inflate(R.layout.fragment_receive, null);
			setView();
			return v;
		}

	/** 顾客订单 **/
	public void getCurmerOrder(){
		tv_noOrder.setVisibility(View.GONE);
		// The progress bar only shows while nothing is listed yet, so a refresh over existing
		// orders leaves them visible.
		if(coo.size()>0){
			pb.setVisibility(View.GONE);
		}else{
			pb.setVisibility(View.VISIBLE);
		}
		/** 本地查询 **/
		CustomerOrder cu = null;
		// Ordering by modifyDate descending makes the first row the latest modified one; with an
		// empty store custDate stays null.
		List<CustomerOrder> co = DataSupport.order("modifyDate desc").find(CustomerOrder.class);
		if(co.size()>0){
			cu = co.get(0);
		}
		String custDate = null;
		if(cu != null){
			custDate = cu.getModifyDate();
		}
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("orderState", "");
		params.add("modifyDate", custDate);
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		// getNetData only handles replies tagged with request code 100.
		Asynce_NetWork.asyncHttpPost(Constant.customerOrder, params, this, 100, getActivity());
	}
	//模糊搜索的方法
	private void searchGoods(String str) {
		matchingOrders.clear();
		for (int i = 0; i < coo.size(); i++) {
			// Prefix match on the sheet number or the customer phone; for example "SO1" matches
			// sheet "SO123" but not "XSO1".
			if (coo.get(i).getSheetNo().startsWith(str)||coo.get(i).getCustomerPhone().startsWith(str)) {
				matchingOrders.add(coo.get(i));
			}
			online_adapter = new OnlineAdapter(getActivity(), matchingOrders);
			online_listview.setAdapter(online_adapter);
		}
	}
	private void setView() {
		EditText et_sousuo=(EditText) v.findViewById(R.id.et_name_sousuo);
		
		et_sousuo.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String sousuo=et_sousuo.getText().toString().trim();
				// Blank or whitespace-only text runs no search; the list shows every order again.
				if (s.toString().trim().length() > 0) {
					searchGoods(sousuo);
				} else {
					online_adapter = new OnlineAdapter(getActivity(), coo);
					online_listview.setAdapter(online_adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		((ImageView) v.findViewById(R.id.iv_back)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.tv_title)).setText("在线零售订单");
		// Tapping the empty-list text retries the same request.
		tv_noOrder = ((TextView) v.findViewById(R.id.tv_noOrder));
		tv_noOrder.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				getCurmerOrder();
			}
		});
		online_listview = (XListView) v.findViewById(R.id.online_listview);
		// Only pull-down refresh is enabled; onLoadMore has nothing to do.
		online_listview.setPullLoadEnable(false);
		online_listview.setPullRefreshEnable(true);
		online_listview.setXListViewListener(this);
		pb = (ProgressBar) v.findViewById(R.id.pb);
	}
	private List<CustomerOrder> guolu(){
		coo.clear();
		/** 本地查询 **/
		List<CustomerOrder> listcust = DataSupport
				.findAll(CustomerOrder.class);
		for (int i = 0; i < listcust.size(); i++) {
			// Three cases are kept: type "0" with transferType "3" and orderState "0";
			// transferType "1" with orderState "0"; or type "1" with transferType "3" in any
			// state. An order with type "1", transferType "3" and orderState "2" is kept by the
			// third case.
			if ("0".equals(listcust.get(i).getType())
					&& "3".equals(listcust.get(i).getTransferType())
					&& "0".equals(listcust.get(i).getOrderState())) {
				coo.add(listcust.get(i));
			} else if ("1".equals(listcust.get(i).getTransferType())
					&& "0".equals(listcust.get(i).getOrderState())) {
				coo.add(listcust.get(i));
			} else if ("1".equals(listcust.get(i).getType())
					&& "3".equals(listcust.get(i).getTransferType())) {
				coo.add(listcust.get(i));
			}
		}
		/** 降序排序 **/
		sort(coo);
		return coo;
	}

		@Override
		public void getNetData(int requestCode, String data) {
			if(requestCode == 100){
				List<CustomerOrder> cos = new ArrayList<CustomerOrder>();
				try {
				JSONObject json = new JSONObject(data);
				JSONArray arrays = json.getJSONArray("data");
					cos.clear();
					for(int i = 0; i< arrays.length();i++){
						// Each array element becomes an order through Gson, and its items array is
						// stored on it as a raw JSON string.
						CustomerOrder co = gson.fromJson(arrays.get(i).toString(), CustomerOrder.class);
						JSONArray itemArray =arrays.getJSONObject(i).getJSONArray("items");
							co.setItem(itemArray.toString());
						cos.add(co);
					}
					// Saving happens once, after the loop. If parsing fails partway, nothing from
					// this response is saved or deleted. Deleting by sheet number before saving makes
					// a re-sent order replace the stored row instead of adding a second one.
					synchronized (CustomerOrder.class) {// as DaishouhuoActivity's sync
						for (CustomerOrder co : cos) {
							DataSupport.deleteAll(CustomerOrder.class,"sheetno = ?",co.getSheetNo());
						}
						DataSupport.saveAll(cos);
					}
					// The adapter is fed from guolu, which reads back the whole store, so orders
					// saved by earlier responses appear alongside this one's.
					online_adapter = new OnlineAdapter(getActivity(), guolu());
					online_listview.setAdapter(online_adapter);
					if(coo.size() == 0){
						tv_noOrder.setVisibility(View.VISIBLE);
					}else{
						tv_noOrder.setVisibility(View.GONE);
					}
		
					}
				  catch (Exception e) {
					// Parse errors are logged and then handled as a failed request; the list keeps its
					// previous adapter.
					Log.i("haha", "顾客订单解析错误");
					requestDefeated(requestCode, data);
				}
			}
			// The progress bar is hidden for every reply, including ones with other request codes.
			pb.setVisibility(View.GONE);
			}
		@Override
		public void requestDefeated(int requestCode, String data) {
			if(coo.size() == 0){
				tv_noOrder.setVisibility(View.VISIBLE);
			}else{
				tv_noOrder.setVisibility(View.GONE);
			}
			pb.setVisibility(View.GONE);
			// getActivity() returns null once the fragment is detached; the empty catch swallows
			// the resulting exception so a late reply does not crash.
			try {

			Tools.toast(getActivity().getApplication(), "连接服务器失败");
			 }catch(Exception e){
		}
			
		}
		@Override
		public void onStart() {
			super.onStart();
			getCurmerOrder();
		}
		/**
		 * Sorts by getDate descending: compare returns 1 when lhs is earlier, so later dates come
		 * first, and equal dates keep their order because Collections.sort is stable.
		 */
		private void sort(List<CustomerOrder> cos) {
			Collections.sort(cos, new Comparator<CustomerOrder>() {
			         public int compare(CustomerOrder lhs, CustomerOrder rhs) {
			        	 Date date1 = DateUtil.stringToDate(lhs.getDate());
			        	 Date date2 = DateUtil.stringToDate(rhs.getDate());
			        	 if(date1.before(date2)){
			        		 return 1;
			        	 }else if(date2.before(date1)){
					         return -1;
			        	 }else{
			        		 return 0;
			        	 }
			         }
			        });  
		}
		@Override
		public void onRefresh() {
			getCurmerOrder();
			// onLoad ends the refresh header at once and stamps it with the current time as
			// HH:mm:ss.
			onLoad();
		}
		@Override
		public void onLoadMore() {
			
		}
		private void onLoad() {
			online_listview.stopRefresh();
			online_listview.stopLoadMore();
			DateFormat datef = new SimpleDateFormat("HH:mm:ss");
			Date date = new Date();
			time = datef.format(date);
			online_listview.setRefreshTime(time);
		}
	}
