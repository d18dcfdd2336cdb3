/*
 * Shows a two-pane screen that lists goods by category and moves single items on or off sale.
 * formatContent shows the progress view and requests categories (code 200); handler case 102 then
 * picks the first category and requests its goods (code 100), and case 101 splits the parsed goods
 * into unsale and on-sale lists, plus "Part" lists that hold the rows shown so far. The static
 * GOODS_STATE, switched by the two header layouts, chooses which list changeNumber binds to the
 * right pane. Shelf actions go from upDown to requests 300 and 400, whose success messages 103 and
 * 104 re-query the current category; network callbacks pass their updates through mHandler.
 */
package com.bradavia.yh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.WxGoodManagerLeftAdpter;
import com.bradavia.yh.adapter.WxGoodsManagerRightAdapter;
import com.bradavia.yh.entity.WxGoodsCategory;
import com.bradavia.yh.entity.WxGoodsSearch;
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

public class WxGoodsManagerActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface, XListView.IXListViewListener {
	private static String TAG = "WxGoodsManagerActivity";
	public static final int GOODS_WSJ = 0;// 未上架
	public static final int GOODS_YSJ = 1;// 已上架
	/**
	 * Static, so the value is shared rather than kept per instance; initData resets it to
	 * GOODS_WSJ.
	 */
	public static int GOODS_STATE;// 0表示未上架，1表示已上架
	private TextView tv_noGoods;
	// 已上架、未上架标题
	private TextView tv_onsale_name, tv_unsale_name;
	// 上架数量，下架数量
	private TextView tv_onsale_number, tv_unsale_number;
	private ListView lv_saleState_left;
	private XListView lv_saleState_right;
	private LinearLayout ll_saleing, ll_unsaled;// 1 在售状态 2商品下架状态
	private List<WxGoodsCategory> goodsNameCategorys = new ArrayList<>();
	/**
	 * Raw result of request 100, cleared before each parse and split by handler case 101.
	 */
	private List<WxGoodsSearch.GoodsDetail> goodDetailList = new ArrayList<>();
	/**
	 * unSaleList and onSaleList hold every good of the category by status; the Part lists hold the
	 * shown prefix, filled with the first 30 items and grown by 10 per load-more.
	 */
	private List<WxGoodsSearch.GoodsDetail> unSaleList = new ArrayList<>();
	private List<WxGoodsSearch.GoodsDetail> onSaleList = new ArrayList<>();
	private List<WxGoodsSearch.GoodsDetail> onSaleListPart = new ArrayList<>();
	private List<WxGoodsSearch.GoodsDetail> unSaleListPart = new ArrayList<>();
	private DateFormat datef;
	private String time;
	private Gson gson = new Gson();
	private RelativeLayout newProg;
	/**
	 * Position of the selected category, used to write counts back and to reselect the row after
	 * the left adapter is rebuilt; it stays 0 until a row is clicked.
	 */
	private int leftIndex;
	private WxGoodManagerLeftAdpter leftAdpter;
	private String onSaleNo;
	private String unSaleNo;
	/**
	 * Category number sent by QueryGoods, set from the first category in case 102 or from a
	 * clicked row.
	 */
	private String itemCls;
	private WxGoodsManagerRightAdapter rightAdapter;
	@Override
	protected void setView() {
		setContentView(R.layout.activity_sale_state);
		setTitleText("商品上下架管理");
		setOnback(this);
	}

	@Override
	protected void initView() {
		tv_noGoods = (TextView) findViewById(R.id.tv_noGoods);
		lv_saleState_left = (ListView) findViewById(R.id.lv_saleState_left);
		
		ll_unsaled = (LinearLayout) findViewById(R.id.ll_unsaled);
		ll_saleing = (LinearLayout) findViewById(R.id.ll_saleing);
		tv_unsale_number = (TextView) findViewById(R.id.tv_unsale_number);
		tv_onsale_number = (TextView) findViewById(R.id.tv_onsale_number);
		tv_onsale_name = (TextView) findViewById(R.id.tv_onsale_name);
		tv_unsale_name = (TextView) findViewById(R.id.tv_unsale_name);
		lv_saleState_right = (XListView) findViewById(R.id.lv_saleState_right);
		// Both pull gestures start enabled; changeNumber turns load-more off when the current list
		// has 30 or fewer items.
		lv_saleState_right.setPullLoadEnable(true);
		lv_saleState_right.setPullRefreshEnable(true);
		lv_saleState_right.setXListViewListener(this);
		newProg = (RelativeLayout) findViewById(R.id.newProg);
		// The two true flags make the image loader pause while the list scrolls and while it
		// flings.
		lv_saleState_right.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	protected void initData() {
		datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		time = datef.format(new Date());
		GOODS_STATE = GOODS_WSJ;//初始化商品未上下架的状态
	}

	@Override
	protected void formatContent() {
		// Message 1 shows newProg until a response or failure sends message 2.
		mHandler.sendEmptyMessage(1);
		QueryGoodsCategory();
		// 点击左侧的分类
		lv_saleState_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Recorded before QueryGoods so that case 101 writes the new counts into this
				// category.
				leftIndex = position;
				leftAdpter.setSelectIndex(position);
				leftAdpter.notifyDataSetChanged();
				//获取到商品的分类编号
				 itemCls = goodsNameCategorys.get(position).getClsNo();
				mHandler.sendEmptyMessage(1);
				//再次请求
				QueryGoods();
			}
		});
		// 未上架
		ll_unsaled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOODS_STATE = GOODS_WSJ;
				changeNumber();
			}
		});
		// 已上架
		ll_saleing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOODS_STATE = GOODS_YSJ;
				changeNumber();
			}
		});
	}

	@Override
	public void getNetData(int requestCode, String result) {
		String message = "";
		switch (requestCode) {
		// If parsing throws, changeNumber redraws the previous split lists and the message is
		// toasted, which is empty when "message" was missing; message 101 is sent either way, so
		// the split runs on whatever goodDetailList holds, even a partial list.
		case 100:// 展示商品商品
			mHandler.sendEmptyMessage(2);
			goodDetailList.clear();
			try {
				JSONObject json = new JSONObject(result);
				message = json.getString("message");
				JSONArray arrays = json.getJSONArray("data");
				for (int i = 0; i < arrays.length(); i++) {
					goodDetailList.add(gson.fromJson(arrays.get(i).toString(), WxGoodsSearch.GoodsDetail.class));
				}
			} catch (Exception e) {
				changeNumber();
				Tools.showNewToast(getApplication(), message);
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(101);
			onLoad();
			break;
		// On success the categories are replaced and case 102 follows; on a parse failure the
		// progress view is hidden and the right pane redrawn.
		case 200://搜索商品类别
			try {
				JSONObject json = new JSONObject(result);
				message = json.getString("message");
				JSONArray arrays = json.getJSONArray("data");
				goodsNameCategorys.clear();
				for (int i = 0; i < arrays.length(); i++) {
					goodsNameCategorys.add(gson.fromJson(arrays.get(i).toString(), WxGoodsCategory.class));
				}
				mHandler.sendEmptyMessage(102);
			} catch (Exception e) {
				Tools.showNewToast(getApplication(), "获取微信商品类别出错  " + message);
				mHandler.sendEmptyMessage(2);
				changeNumber();
			}
			break;

		case 300:// 下架
			// Success is a raw substring match, not a parse: {"code":"0","message":"ok"} matches,
			// but {"code": "0"} with a space after the colon does not.
			if (result.contains("\"code\":\"0\"")) {
				mHandler.sendEmptyMessage(103);
			} else {
				// The parse only extracts the message for the toast; if it fails, message stays
				// empty.
				try {
					JSONObject json = new JSONObject(result);
					message = json.getString("message");
				} catch (Exception e) {
				}
				Tools.showNewToast(getApplication(), "下架出错  " + message);
			}
			break;
		case 400:// 上架
			if (result.contains("\"code\":\"0\"")) {
				mHandler.sendEmptyMessage(104);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					message = json.getString("message");
				} catch (Exception e) {
				}
				Tools.showNewToast(getApplication(), "上架出错  " + message);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void requestDefeated(int requestCode, String content) {
		// Every failed request hides the progress view first.
		mHandler.sendEmptyMessage(2);
		switch (requestCode) {
		// A failed goods request empties the split lists and the categories; the adapters are
		// null-checked because they exist only after a successful response.
		case 100:
			onSaleList.clear();
			unSaleList.clear();
			onSaleListPart.clear();
			unSaleListPart.clear();
			goodsNameCategorys.clear();
			if (leftAdpter != null) {
				leftAdpter.notifyDataSetChanged();
			}
			if (rightAdapter != null) {
				rightAdapter.notifyDataSetChanged();
			}
			Tools.showNewToast(getApplication(), getResources().getString(R.string.visit_http_fail));
			break;
		case 200:
			Tools.showNewToast(getApplication(), getResources().getString(R.string.visit_http_fail));
			break;
		case 300:
			Tools.showNewToast(getApplication(), getResources().getString(R.string.visit_http_fail));
			break;
		case 400:
			Tools.showNewToast(getApplication(), getResources().getString(R.string.visit_http_fail));
			break;
		default:
			break;
		}
	}

	// 改变商品状态
	public void changeNumber() {
		// GOODS_STATE is only ever set to 0 or 1 here, so at most one of the two blocks runs.
		if (GOODS_STATE == GOODS_WSJ) {
			UnSaleAdapter();
			if (unSaleList.size() > 0) {
				// Load-more is enabled only above 30 items, the size of the first page; with 25
				// unsale items it is disabled.
				if (unSaleList.size() > 30) {
					lv_saleState_right.setPullLoadEnable(true);
				} else {
					lv_saleState_right.setPullLoadEnable(false);
				}
				tv_noGoods.setVisibility(View.GONE);
				lv_saleState_right.setVisibility(View.VISIBLE);
			} else {
				tv_noGoods.setVisibility(View.VISIBLE);
				lv_saleState_right.setVisibility(View.GONE);
			}
		}
		if (GOODS_STATE == GOODS_YSJ) {
			OnSaleAdapdter();
			if (onSaleList.size() > 0) {
				if (onSaleList.size() > 30) {
					lv_saleState_right.setPullLoadEnable(true);
				} else {
					lv_saleState_right.setPullLoadEnable(false);
				}
				tv_noGoods.setVisibility(View.GONE);
				lv_saleState_right.setVisibility(View.VISIBLE);
			} else {
				tv_noGoods.setVisibility(View.VISIBLE);
				lv_saleState_right.setVisibility(View.GONE);
			}
		}

	}

	public void upDown(int position, int type) {
		// Type 1 puts an unsale item on sale; any other type takes the on-sale item at position
		// off sale. Position indexes the full list, and because the Part lists are prefixes of the
		// full lists, a shown row maps to the same item.
		if (type == 1 && position >= 0) {
			// Kept in a field because ItemUpshelf reads the field to build its request.
			unSaleNo = unSaleList.get(position).getItemNo();// 上架
			ItemUpshelf(unSaleNo);
		} else {
			onSaleNo = onSaleList.get(position).getItemNo();// 下架
			ItemDownshelf(onSaleNo);
		}
	}

	/**
	 * Builds a new adapter on every call; the unsale pane binds the full unSaleList, while
	 * OnSaleAdapdter binds onSaleListPart.
	 */
	public void UnSaleAdapter() {
		rightAdapter = new WxGoodsManagerRightAdapter(this, unSaleList);
		lv_saleState_right.setAdapter(rightAdapter);
		// The selected header is drawn blue and the other black.
		tv_unsale_name.setTextColor(Tools.colorBlue(getApplicationContext()));
		tv_unsale_number.setTextColor(Tools.colorBlue(getApplicationContext()));
		tv_onsale_name.setTextColor(Color.BLACK);
		tv_onsale_number.setTextColor(Color.BLACK);
		lv_saleState_right.stopRefresh();
		lv_saleState_right.stopLoadMore();
	}

	public void OnSaleAdapdter() {
		rightAdapter = new WxGoodsManagerRightAdapter(this, onSaleListPart);
		lv_saleState_right.setAdapter(rightAdapter);
		tv_onsale_name.setTextColor(Tools.colorBlue(getApplicationContext()));
		tv_onsale_number.setTextColor(Tools.colorBlue(getApplicationContext()));
		tv_unsale_name.setTextColor(Color.BLACK);
		tv_unsale_number.setTextColor(Color.BLACK);
		lv_saleState_right.stopRefresh();
		lv_saleState_right.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Re-fetches the current category; case 101 then refills the Part lists with their first
		// 30 items.
		QueryGoods();
	}

	@Override
	public void onLoadMore() {
		if (GOODS_STATE == GOODS_YSJ) {
			// The Part size is the next index to copy: with 45 on-sale items and 30 shown, 15
			// remain (at least 10), so indices 30 to 39 are copied; the next call finds 5 left and
			// copies 40 to 44.
			int onsalepart = onSaleListPart.size();
			// With nothing shown yet the method does nothing, not even stopping the load-more
			// animation.
			if (onsalepart > 0) {
				if (onSaleList.size() - onsalepart >= 10) {
					for (int i = onsalepart; i < (onsalepart + 10); i++) {
						onSaleListPart.add(onSaleList.get(i));
						Tools.i(TAG, "i=" + i + "  onSaleList.get(i)=" + onSaleList.get(i - 1));
					}
				} else {
					for (int i = onsalepart; i < onSaleList.size(); i++) {
						onSaleListPart.add(onSaleList.get(i));
						Tools.i(TAG, "i=" + i + "  onSaleList.get(i)=" + onSaleList.get(i - 1));
					}
				}
				Tools.i(TAG, "onSaleList的数据=" + onSaleList.size());
				Tools.i(TAG, "onSaleListPart的数据=" + onSaleListPart.size());

				// Scrolls to the last row shown before the append, so the new rows follow it on
				// screen.
				lv_saleState_right.setSelection(onsalepart - 1);
				rightAdapter.notifyDataSetChanged();
				lv_saleState_right.stopRefresh();
				lv_saleState_right.stopLoadMore();
			}

		} else if (GOODS_STATE == GOODS_WSJ) {
			// Same paging as the on-sale branch, over the unsale lists.
			int unsalepart = unSaleListPart.size();
			if (unsalepart > 0) {
				if (unSaleList.size() - unsalepart >= 10) {
					for (int i = unsalepart; i < (unsalepart + 10); i++) {
						unSaleListPart.add(unSaleList.get(i));
					}
				} else {
					for (int i = unsalepart; i < unSaleList.size(); i++) {
						unSaleListPart.add(unSaleList.get(i));
					}
				}
				lv_saleState_right.setSelection(unsalepart - 1);
				rightAdapter.notifyDataSetChanged();
				lv_saleState_right.stopRefresh();
				lv_saleState_right.stopLoadMore();
			}
		}

	}

	/**
	 * Ends both pull animations and stamps the header with the refresh time as HH:mm:ss.
	 */
	private void onLoad() {
		lv_saleState_right.stopRefresh();
		lv_saleState_right.stopLoadMore();
		datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		time = datef.format(new Date());
		lv_saleState_right.setRefreshTime(time);
	}
	/**
	 * 获取到该分类下面的所有的商品
	 */
	private void QueryGoods() {
		// Sends the logged-in user's credentials, branch and itemCls; the reply comes back to
		// getNetData as code 100.
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		params.add("itemCls",itemCls);
		Asynce_NetWork.asyncHttpPost(Constant.searchWxItemByCls, params, this, 100,this);
	}
	/**
	 * 获取分类
	 */
	private void QueryGoodsCategory() {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		// Unlike the goods requests, no branchNo is sent; the reply comes back as code 200.
		Asynce_NetWork.asyncHttpPost(Constant.searchWxItemCls, params, this,200, this);
	}
	
	/**
	 * 下架
	 */
	protected void ItemDownshelf(String itemNo) {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		// Sends the onSaleNo field, which upDown sets just before the call.
		params.add("itemNos", onSaleNo);
		Asynce_NetWork.asyncHttpPost(Constant.wxItemOffsale, params, this, 300,this);
	}
	/**
	 * 上架
	 */
	private void ItemUpshelf(String itemNo) {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		// Sends the unSaleNo field, which upDown sets just before the call.
		params.add("itemNos", unSaleNo);
		Asynce_NetWork.asyncHttpPost(Constant.wxItemOnsale, params, this, 400, this);
	}
	/**
	 * Message codes: 1 and 2 show and hide the progress view, 101 splits goods, 102 handles loaded
	 * categories, 103 and 104 handle shelf success.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				newProg.setVisibility(View.VISIBLE);
				break;
			case 2:
				newProg.setVisibility(View.GONE);
				break;
			case 101:
				// Re-enables the header switches once a goods list is in.
				ll_saleing.setClickable(true);
				ll_unsaled.setClickable(true);
				tv_noGoods.setVisibility(View.GONE);
				lv_saleState_right.setVisibility(View.VISIBLE);
				onSaleListPart.clear();
				onSaleList.clear();
				unSaleList.clear();
				unSaleListPart.clear();
				for (WxGoodsSearch.GoodsDetail detail : goodDetailList) {
					// Any status containing "0" counts as unsale, so "0" and "10" both go to
					// unSaleList, while "1" goes on sale.
					if (detail.getStatus().contains("0"))// 未上架
					{
						unSaleList.add(detail);
						// The unsale check runs after the add (size 30 or less) and the on-sale
						// check before it (size under 30), so both Part lists receive the first 30
						// items.
						if (unSaleList.size() <= 30) {
							unSaleListPart.add(detail);
						}
					} else {
						onSaleList.add(detail);
						if (onSaleListPart.size() < 30) {
							onSaleListPart.add(detail);
						}
					}
				}
				// 当这个小类里面的商品上架变成0，下架变成0的时候要重现左侧的数量
				if (leftIndex < goodsNameCategorys.size()) {
					goodsNameCategorys.get(leftIndex).setUnsale(unSaleList.size());
					goodsNameCategorys.get(leftIndex).setOnsale(onSaleList.size());
				}
				// Rebuilt so the updated counts appear in the left pane.
				leftAdpter = new WxGoodManagerLeftAdpter(WxGoodsManagerActivity.this, goodsNameCategorys);
				leftAdpter.setSelectIndex(leftIndex);
				lv_saleState_left.setAdapter(leftAdpter);
				lv_saleState_left.setSelection(leftIndex);
				tv_onsale_number.setText(onSaleList.size() + "");
				tv_unsale_number.setText(unSaleList.size() + "");
				// Rebinds the right pane for the current GOODS_STATE and sets the load-more and
				// empty views.
				changeNumber();
				break;
			case 102:
				leftAdpter = new WxGoodManagerLeftAdpter(WxGoodsManagerActivity.this, goodsNameCategorys);
				leftAdpter.setSelectIndex(leftIndex);
				lv_saleState_left.setAdapter(leftAdpter);
				lv_saleState_left.setSelection(leftIndex);
				// After categories load, goods for the first category are requested; with no
				// category the progress view gives way to the empty lists.
				if (goodsNameCategorys.isEmpty()) {
					newProg.setVisibility(View.GONE);
					changeNumber();
					break;
				}
				itemCls = goodsNameCategorys.get(0).getClsNo();
				//商品分类成功
				QueryGoods();
				break;
			case 103:
				// Re-queries the category so both lists and counts reflect the shelf change.
				leftAdpter.setSelectIndex(leftIndex);
				leftAdpter.notifyDataSetChanged();
				Tools.showNewToast(getApplication(), "下架成功");
				QueryGoods();
				break;
			case 104:
				leftAdpter.setSelectIndex(leftIndex);
				leftAdpter.notifyDataSetChanged();
				Tools.showNewToast(getApplication(), "上架成功");
				QueryGoods();
				break;
			default:
				break;
			}
		}
	};

}
