/*
 * Shows one product's detail screen, chosen by the "itemNo" intent extra and loaded from the local
 * database. getGoods accepts the product only if its class number fits both a parent and a child
 * class, and may swap in the matching cart entry from Constant.buyGoodss so that counts edited
 * here change the cart directly. initView fills prices, limits, stock, image and a web detail
 * page. initData wires collect, plus/minus and checkout, then posts a promotion query. getNetData
 * turns that reply into text lines in sp and sends message 1 to the handler, which shows them in
 * the list.
 */
package com.bradavia.yh.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Goods_details_Huodong;
import com.bradavia.yh.entity.ChildGoodsCls;
import com.bradavia.yh.entity.CollectGoods;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.GoodsDetailPromotion;
import com.bradavia.yh.entity.ParentGoodsCls;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ImageLoad;
import com.bradavia.yh.utils.JiaJian;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;
import com.bradavia.yh.view.GoodsDialog;
import com.bradavia.yh.view.MyWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements AsynceHttpInterface so the promotion query from queryTodayLimit can report back
 * through getNetData and requestDefeated.
 */
public class GoodsDetail extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {

	private TextView countPrice, tv_jian, tv_count, tv_collectGoods;
	private Goods goods;
	private MyWebView myweb;
	private String htmlurl;
	private ListView huoDong;
	/**
	 * Promotion text lines appended by getNetData and bound to the list adapter when the handler
	 * receives message 1.
	 */
	private List<String> sp = new ArrayList<String>();
	private Handler handler;
	/**
	 * Text for the purchase limit label; it becomes a unit-less stock count or the unlimited
	 * marker in the delivery type cases below.
	 */
	private String xiangouStr;

	@Override
	protected void setView() {
		setContentView(R.layout.new_goods);
        setTitleText("商品详情");
        setOnback(this);
	}

	@Override
	protected void initView() {

		try {

			goods = DataSupport.where("itemno = ?", getIntent().getStringExtra("itemNo")).findFirst(Goods.class);
			// The returned object may be the cart's own instance, so later buy-count changes write
			// straight into Constant.buyGoodss.
			goods = getGoods(goods);

			if (goods == null) {
				new CustomDialog(GoodsDetail.this, "没有找到商品", null, null, "返回",
						null, 4000).showDialog();
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			new CustomDialog(GoodsDetail.this, "没有找到商品", null, null, "返回",
					null, 4000).showDialog();
			return;
		}
		tv_collectGoods = (TextView) findViewById(R.id.tv_collectGoods);
		if("2".equals("14")){
			tv_collectGoods.setVisibility(View.GONE);
		}
		// A saved CollectGoods row switches the button to the collected text, which makes the
		// click handler take its delete branch.
		CollectGoods cg = DataSupport
				.where("itemno = ?", goods.getItemNo())
				.findFirst(CollectGoods.class);
		if (cg != null) {
			tv_collectGoods.setBackgroundColor(Color.parseColor("#999999"));
			tv_collectGoods.setText("已收藏");
		}
		TextView tv_xiangouType = (TextView)findViewById(R.id.tv_xiangouType);
		TextView tv_xiangou = (TextView) findViewById(R.id.tv_xiangou);
		TextView name = (TextView) findViewById(R.id.name);
		TextView itemno = (TextView) findViewById(R.id.itemno);
		TextView pifaPrice = (TextView) findViewById(R.id.pifaPrice);
		TextView lingshouPrice = (TextView) findViewById(R.id.lingshouPrice);
		countPrice = (TextView) findViewById(R.id.countPrice);
		TextView guige = (TextView) findViewById(R.id.guige);
		TextView qiding = (TextView) findViewById(R.id.qiding);
		TextView dinghuoguige = (TextView) findViewById(R.id.dinghuoguige);
		TextView kucun = (TextView) findViewById(R.id.kucun);
		TextView zhouAvg = (TextView) findViewById(R.id.zhouAvg);
		TextView zhouCount = (TextView) findViewById(R.id.zhouCount);
		huoDong = (ListView) findViewById(R.id.preferentail);
		huoDong.setVisibility(View.GONE);
		ImageView temp = (ImageView) findViewById(R.id.temp);

		name.setText(goods.getItemName());
		itemno.setText(goods.getItemNo());
		pifaPrice.setText(goods.getPrice() + "");
		lingshouPrice.setText(goods.getSalePrice() + "");
		guige.setText(goods.getItemSize() + "/" + goods.getUnit());
		qiding.setText(goods.getMinSupplyQty() + goods.getUnit());
		
		// Limit labels are hidden when the stored maximum is zero or negative. Visibility is fixed
		// here, before the overrides below, so a limit set afterwards stays hidden unless the SD
		// promotion branch shows it again.
		if (goods.getMaxSupplyQty() <= 0) {
			tv_xiangouType.setVisibility(View.INVISIBLE);
			tv_xiangou.setVisibility(View.INVISIBLE);
		} else {
			tv_xiangouType.setVisibility(View.VISIBLE);
			tv_xiangou.setVisibility(View.VISIBLE);
		}
		xiangouStr = goods.getMaxSupplyQty() + goods.getUnit();
		// Delivery type "3" with no positive maximum stores Integer.MAX_VALUE as the limit and
		// shows the unlimited text.
		if (goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())) {
			goods.setMaxSupplyQty(Integer.MAX_VALUE);
			xiangouStr = "无限购";
		}
		
		// Stock comes from Constant.gss by item number, and an empty or missing value means 0.
		// This parse sits outside the try block.
		String qty = Constant.gss.get(goods.getItemNo());
		if (!TextUtils.isEmpty(qty)){
			goods.setStockQty(Double.parseDouble(qty));
		}else{
			goods.setStockQty(0);
		}
		
		// This must follow the stock lookup. Delivery type "2" with no positive maximum uses stock
		// as the limit, truncated to int. For example, stock 12.7 gives a limit of 12 and the
		// label "12" with no unit.
		if (goods.getMaxSupplyQty() <= 0 && "2".equals(goods.getDeliveryType())) {
			goods.setMaxSupplyQty((int) goods.getStockQty());
			xiangouStr = goods.getMaxSupplyQty()+"";
		}
		tv_xiangou.setText(xiangouStr);
		dinghuoguige.setText(goods.getSupplySpec() + goods.getUnit());
		countPrice.setText("0.00");
		zhouAvg.setText("0");
		zhouCount.setText("0");

		// 1：低温 0：常温
		if ("0".equals(goods.getStockType())) {
			temp.setBackgroundResource(R.drawable.normal_temp);
		} else {
			temp.setBackgroundResource(R.drawable.low_temp);
		}

		kucun.setText((int) goods.getStockQty() + "");
		
		long current = System.currentTimeMillis();
		long start = Tools.getTimestamp(goods.getStartDate());
		long end = Tools.getTimestamp(goods.getEndDate());
		// Promotions apply only while the current time is within the start and end timestamps,
		// both ends included.
		if(goods.getPromotionSheetNo() != null && current >= start && current <= end){
			if(goods.getPromotionSheetNo().startsWith("BG") || goods.getPromotionSheetNo().startsWith("BF")){
				tv_xiangou.setText(xiangouStr);
			}else if (goods.getPromotionSheetNo().startsWith("SD")) {
				tv_xiangouType.setText("当日限购: ");
				tv_xiangouType.setVisibility(View.VISIBLE);
				tv_xiangou.setVisibility(View.VISIBLE);
				tv_xiangou.setText(goods.getLimitedQty() + goods.getUnit());
				goods.setMaxSupplyQty(goods.getLimitedQty());
				goods.setPrice(goods.getPromotionPrice());
				pifaPrice.setText(goods.getPromotionPrice() + "");
			} 
		}
		// A first-special promotion copied in by getGoods changes only the shown price when
		// buyflag is "0". The goods price itself is left as it is.
		if(!TextUtils.isEmpty(goods.getFsPromotionSheetNo()) && "0".equals(goods.getBuyflag())){
			pifaPrice.setText(goods.getPromotionPrice() + "");
		}
		
		TextView tv_replenishing = (TextView) findViewById(R.id.tv_replenishing);
		LinearLayout ll_changeGoodsNo = (LinearLayout)findViewById(R.id.ll_changeGoodsNo);
		// For spec type other than "2" with delivery type "2", a fill state of "1", no stock, or
		// stock below the minimum shows the replenishing notice instead of the quantity controls.
		// For example, stock 3 with minimum 6 shows the notice.
		if (!"2".equals(goods.getSpecType()) && "2".equals(goods.getDeliveryType())) {
			if ("1".equals(goods.getFillState()) 
					|| goods.getStockQty() <= 0
					|| goods.getStockQty() < goods.getMinSupplyQty()) {
				tv_replenishing.setVisibility(View.VISIBLE);
				ll_changeGoodsNo.setVisibility(View.GONE);
			} else {
				tv_replenishing.setVisibility(View.GONE);
				ll_changeGoodsNo.setVisibility(View.VISIBLE);
			}
		}else{
			tv_replenishing.setVisibility(View.GONE);
			ll_changeGoodsNo.setVisibility(View.VISIBLE);
		}

		ImageView image = (ImageView) findViewById(R.id.goods_image);
		String path = "";
		// imageUrl takes priority. Otherwise the first comma-separated part of picUrl is used, and
		// only when picUrl has at least 7 characters. Every "-0" becomes "-1". For example, picUrl
		// "a-0.jpg,b-0.jpg" gives base/upload/images/bdItemInfo/<itemNo>/a-1.jpg. With neither
		// field the path stays empty.
		if (!TextUtils.isEmpty(goods.getImageUrl())) {
			path = goods.getImageUrl().replaceAll("-0", "-1");
		}else {
			if (!TextUtils.isEmpty(goods.getPicUrl())
					&& goods.getPicUrl().length() >= 7) {
				String str = "";
				if (goods.getPicUrl().contains(",")) {
					str = goods.getPicUrl().split(",")[0];
				} else {
					str = goods.getPicUrl();
				}
				str = str.replaceAll("-0", "-1");
				path = Constant.getBaseUrl() + "/upload/images/bdItemInfo/"
						+ goods.getItemNo() + "/" + str;
			}
		}
		Log.i("haha", path);
		ImageLoad.getImageCache(path, image);

		myweb = (MyWebView) findViewById(R.id.webview);
		htmlurl = Constant.getBaseUrl()
				+ "/supplyapp/itemImgDetails.html?token="
				+ Constant.getAdmin().getToken() + "&username="
				+ Constant.getAdmin().getUsername() + "&itemNo="
				+ goods.getItemNo();
		myweb.getSettings().setDefaultTextEncodingName("utf-8");
		myweb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		myweb.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// The page is loaded only after a background request to the same URL returns HTTP 200.
		checkWebViewUrl(myweb, htmlurl);

		// Message 1 builds the adapter over sp, shows the list and calls Tools.setListViewHeight
		// on it. Any other message is ignored.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 1:
					Goods_details_Huodong hd = new Goods_details_Huodong(sp,
							GoodsDetail.this);
					huoDong.setAdapter(hd);
					huoDong.setVisibility(View.VISIBLE);
					Tools.setListViewHeight(huoDong);
					break;
				}
			}
		};
	}

	@Override
	protected void initData() {
		// A null goods means initView already showed the not-found dialog, so no controls are
		// wired.
		if (goods != null) {
			tv_collectGoods.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle is chosen by the button's current text: "收藏" saves a CollectGoods
					// row, and any other text deletes every row with this item number.
					if ("收藏".equals(tv_collectGoods.getText().toString())) {
						tv_collectGoods.setBackgroundColor(Color
								.parseColor("#999999"));
						tv_collectGoods.setText("已收藏");
						new CollectGoods(goods.getItemNo()).save();
					} else {
						tv_collectGoods.setBackgroundColor(Color
								.parseColor("#ff9900"));
						tv_collectGoods.setText("收藏");
						DataSupport.deleteAll(CollectGoods.class,
								"itemno = ?", goods.getItemNo());
					}
				}
			});

			tv_jian = (TextView) findViewById(R.id.tv_jian);
			tv_count = (TextView) findViewById(R.id.tv_count);
			TextView tv_jia = (TextView) findViewById(R.id.tv_jia);
			TextView click_agent_order = (TextView) findViewById(R.id.click_agent_order);

			setJianVi();

			// 点加号
			tv_jia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Spec type "2" items change quantities through GoodsDialog. Their shown count
					// is recomputed in setJianVi from cart entries that name this item as parent.
					if ("2".equals(goods.getSpecType())) {
						new GoodsDialog(goods, GoodsDetail.this, tv_count, tv_jian,
								countPrice, null, 2).showDialog();
					} else {
						// JiaJian updates the buy count first. getbuyGoodses then syncs the cart
						// with it, and setJianVi refreshes the count and total.
						JiaJian.jia(goods, GoodsDetail.this);
						getbuyGoodses(goods.getBuyCount(), goods);
						setJianVi();
					}

				}
			});
			// 点减号
			tv_jian.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("2".equals(goods.getSpecType())) {
						new GoodsDialog(goods, GoodsDetail.this, tv_count, tv_jian,
								countPrice, null, 2).showDialog();
					} else {
						JiaJian.jian(goods, GoodsDetail.this);
						getbuyGoodses(goods.getBuyCount(), goods);
						setJianVi();
					}
				}
			});

			// 点结算
			click_agent_order.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checkout needs at least one cart entry.
					if (Constant.buyGoodss.isEmpty()) {
						Tools.showNewToast(getApplicationContext(), "请选择商品");
					} else {
						openActivity(TestActivity.class, null);
					}
				}
			});
			// The reply arrives in getNetData with request id 100.
			queryTodayLimit();
		}
	}

	@Override
	protected void formatContent() {
		if (myweb != null) {
			myweb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links open inside the same web view instead of leaving the app.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Any load error hides the web view entirely.
					myweb.setVisibility(View.GONE);
				}
			});
			myweb.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Reports progress 0 to the superclass instead of newProgress.
					super.onProgressChanged(view, 0);
				}
			});
		}
	}

	private void checkWebViewUrl(final WebView webView, final String url) {

		// A null or empty URL does nothing, so the page is never loaded.
		if (url != null && !"".equals(url)) {
			new AsyncTask<String, Void, Integer>() {

				@Override
				protected Integer doInBackground(String... params) {
					// Stays -1 when opening or reading the connection throws, and -1 is then
					// treated like any non-200 code.
					int responseCode = -1;
					try {
						URL url = new URL(params[0]);
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						responseCode = connection.getResponseCode();
						connection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return Integer.valueOf(responseCode);
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (result.intValue() != 200) {
						// Hides the activity's myweb field, which is the same view passed in by
						// initView.
						myweb.setVisibility(View.GONE);
					} else {
						webView.loadUrl(url);
					}
				}

			}.execute(new String[] { url });
		}
	}

	/**
	 * 判断该商品是不是一级商品中的某一个
	 */
	private Goods getGoods(Goods goods) {
		// A product is accepted only when its class number starts with some parent class number
		// and also equals some child class number. For example, class "0102" with parent "01" and
		// child "0102" passes. Anything else returns null.
		if (goods != null) {
			boolean isParentGoods = false, isChildGoods = false;
			List<ParentGoodsCls> parentClses = DataSupport
					.findAll(ParentGoodsCls.class);
			List<ChildGoodsCls> childClses = DataSupport
					.findAll(ChildGoodsCls.class);
			for (int j = 0; j < parentClses.size(); j++) {
				if (goods.getItemClsno().startsWith(
						parentClses.get(j).getClsNo())) {
					isParentGoods = true;
					break;
				}
			}
			for (int j = 0; j < childClses.size(); j++) {
				if (goods.getItemClsno().equals(childClses.get(j).getClsNo())) {
					isChildGoods = true;
					break;
				}
			}
			if (isParentGoods && isChildGoods) {
				// Copies first-special promotion fields onto this database instance, rounding the
				// promotion price with Tools.getDouble2.
				for (int i = 0; i < Constant.firstSpecialGoodses.size(); i++) {
					Goods gs = Constant.firstSpecialGoodses.get(i);
					if (goods.getItemNo().equals(gs.getItemNo())) {
						goods.setFsPromotionSheetNo(gs.getFsPromotionSheetNo());
						goods.setBuyflag(gs.getBuyflag());
						goods.setPromotionPrice(Tools.getDouble2(gs.getPromotionPrice()));
						break;
					}
				}
				// A cart entry with the same item number is returned in place of the database
				// instance. The promotion fields copied above stay on the instance that is
				// dropped.
				if(!Constant.buyGoodss.isEmpty()){
					for (int j = 0; j < Constant.buyGoodss.size(); j++) {
						if (goods.getItemNo() == null) {
							break;
						}
						if (goods.getItemNo().equals(
								Constant.buyGoodss.get(j).getItemNo())) {
							goods = Constant.buyGoodss.get(j);
							return goods;
						}
					}
					return goods;
				}
				return goods;
			}
			return null;
		}
		return null;
	}

	private void setJianVi() {
		// Visibility is decided from the count held before the spec type "2" recount below.
		if (goods.getBuyCount() > 0) {
			tv_count.setVisibility(View.VISIBLE);
			tv_jian.setVisibility(View.VISIBLE);
		} else {
			tv_count.setVisibility(View.GONE);
			tv_jian.setVisibility(View.GONE);
		}

		// For spec type "2", the count is the sum over cart entries whose parent item number is
		// this item. For example, children with 2 and 3 give 5.
		if ("2".equals(goods.getSpecType())) {
			int count = 0;
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				Goods gs = Constant.buyGoodss.get(i);
				if (goods.getItemNo().equals(gs.getParentItemNo())) {
					count += gs.getBuyCount();
				}
			}
			goods.setBuyCount(count);
		} else {
			goods.setBuyCount(goods.getBuyCount());
		}

		tv_count.setText(goods.getBuyCount() + "");
		// Tools.countSigleGoods writes this item's total into countPrice.
		Tools.countSigleGoods(goods, countPrice);
	}

	/**
	 * Cart entries are matched by item number. A count of 0 removes the entry, and
	 * a new entry is added only for a positive count.
	 */
	private void getbuyGoodses(int count, Goods mgoods) {
		// An empty cart with a positive count gets the item added directly without searching.
		if (count > 0 && Constant.buyGoodss.size() == 0) {
			Constant.buyGoodss.add(mgoods);
		} else {
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				if (Constant.buyGoodss.get(i).getItemNo()
						.equals(mgoods.getItemNo())) {
					if (count == 0) {
						Constant.buyGoodss.remove(Constant.buyGoodss.get(i));
						return;
					}
					Constant.buyGoodss.get(i).setBuyCount(count);
					return;
				}
			}
			// Adds only positive counts that are not already present by equals, so a count of 0
			// for an item not in the cart leaves the cart unchanged.
			if (!Constant.buyGoodss.contains(mgoods)) {
				if (count > 0) {
					Constant.buyGoodss.add(mgoods);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Recomputes the count and total each time the activity starts. Without goods the views
		// were never wired.
		if (goods != null) {
			setJianVi();
		}
	}

	@Override
	public void getNetData(int requestId, String result) {
		// Success is detected by the raw substring "code":"0". Any other reply is ignored and the
		// list stays hidden.
		if (result.contains("\"code\":\"0\"")) {
			List<GoodsDetailPromotion> gdps = new ArrayList<GoodsDetailPromotion>();
			Gson gson = new Gson();

			try {
				JSONArray array = new JSONObject(result).getJSONArray("data");
				GoodsDetailPromotion gdp;
				for (int i = 0; i < array.length(); i++) {
					gdps.add(gson.fromJson(array.getString(i),
							GoodsDetailPromotion.class));
				}
				// Sorted by ascending buy quantity, so lower thresholds are listed first.
				Collections.sort(gdps, new Comparator<GoodsDetailPromotion>() {

					@Override
					public int compare(GoodsDetailPromotion lhs,
							GoodsDetailPromotion rhs) {
						return Integer.valueOf(lhs.getBuyQty()).compareTo(
								Integer.valueOf(rhs.getBuyQty()));
					}
				});
				for (int j = 0; j < gdps.size(); j++) {
					gdp = gdps.get(j);
					// Only entries with comFlag "0" produce lines. For example, buy quantity 10
					// with gift 1 and a gift unit and name gives "1买本商品满10" + unit + "送1" + gift
					// unit + gift name.
					if ("0".equals(gdp.getComFlag())) {
						if ("0".equals(gdp.getPromotionType())
								|| "2".equals(gdp.getPromotionType())) {
							sp.add("1买本商品满" + gdp.getBuyQty() + goods.getUnit()
									+ "送" + gdp.getGiftQty()
									+ gdp.getGiftUnit() + gdp.getGiftName());
						} else {
							sp.add("2购买享受促销优惠价格");
						}
					}
				}
				// Any parse failure skips this message, so the list stays hidden. Lines are
				// appended to sp without clearing it first.
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void requestDefeated(int requestId, String result) {
	}

	// 今日限购
	private void queryTodayLimit() {
		// Posts token, username, platform "1", the default branch and the item number to
		// Constant.searchPromotionBranchNo under request id 100, with this activity as the
		// callback.
		RequestParams rp = new RequestParams();
		rp.add("token", Constant.getAdmin().getToken());
		rp.add("username", Constant.getAdmin().getUsername());
		rp.add("platform", "1");
		rp.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
		rp.add("itemNo", goods.getItemNo());
		Asynce_NetWork.asyncHttpPost(
				Constant.searchPromotionBranchNo, rp,
				this, 100, this);
	}

}
