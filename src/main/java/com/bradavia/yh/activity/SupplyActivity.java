/*
 * Runs the direct-supply purchase screen for the single supplier passed in the intent under "sup".
 * formatContent sends a category request (code 200) and a goods request (code 100), and getNetData
 * parses each reply and hands it to a main-thread Handler. Message 1 binds the full goods list.
 * Message 2 filters and sorts the categories and shows them with an "all goods" entry first.
 * Message 3 rebinds the list to one category after a tap. onStart recomputes the cart total from
 * the global Constant.buyGoodss, and startAnim flies a copy of a tapped image to the cart icon.
 */
package com.bradavia.yh.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.SupplyGoodsCls_Adapter;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.Supcust;
import com.bradavia.yh.entity.SupplyGoodsCls;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直配进货
 */
public class SupplyActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface,
        SupplyGoodsCls_Adapter.MyItemClickListener, SupplyGoodsAdapter.SupAnimListener {

    /**
     * Goods from the last successful goods reply that passed the delivery-type and status filter;
     * message 1 and the empty-category case of message 3 bind it.
     */
    private List<Goods> goodss = new ArrayList<>();
    /**
     * Subset of goodss for the selected category, cleared and refilled on every message 3 with a
     * non-empty category.
     */
    private List<Goods> clsGoodses = new ArrayList<>();
    /**
     * Categories from the server, filtered and sorted by message 2, with the "all goods" entry at
     * index 0, so adapter positions index this list directly.
     */
    private List<SupplyGoodsCls> supplyGoodsClses = new ArrayList<>();
    private SupplyGoodsCls_Adapter clsAdapter;

    private ListView listV;
    private TextView tv_noGoods;
    private TextView count_moneny;
    private Supcust sup;
    private RecyclerView rv_goodsCls;
    private RelativeLayout rl_layout;
    private ImageView iv_car;
    private SupplyGoodsAdapter goodsAdapter;
    private Gson gson = new Gson();
    /**
     * Starts at 0, the "all goods" entry, so tapping that entry first does nothing.
     */
    private int clsIndex = 0;// 当前选中类别
    private Handler handler;
    /**
     * Buffer reused on every frame to receive the current point on the flight path.
     */
    private float[] mCurrentPosition = new float[2];// 动画点位置

    @Override
    protected void setView() {
        View view = View.inflate(this, R.layout.activity_supply, null);
        // Binds the @OnClick handler mClick to views in the inflated layout before it becomes the
        // content view.
        ViewUtils.inject(this, view);
        this.setContentView(view);
        setTitleText("直配进货");
        setOnback(this);
        // initView and both requests dereference sup without a check, so the intent must carry a
        // Supcust under "sup".
        sup = (Supcust) getIntent().getSerializableExtra("sup");
    }

    @Override
    protected void initView() {
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        iv_car = (ImageView) findViewById(R.id.iv_car);

        rv_goodsCls = (RecyclerView) findViewById(R.id.rv_goodsCls);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_goodsCls.setLayoutManager(layoutManager);

        listV = (ListView) findViewById(R.id.sup_listV);
        View footview = LayoutInflater.from(this).inflate(R.layout.lv_footview, null);
        // The footer is added as non-selectable so it cannot be clicked as an item.
        listV.addFooterView(footview, null, false);
        // Pauses image loading while the list scrolls and while it flings.
        listV.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        count_moneny = (TextView) findViewById(R.id.count_moneny);
        tv_noGoods = (TextView) findViewById(R.id.tv_noGoods);

        TextView name = (TextView) findViewById(R.id.dianming);
        if (sup.getSupcustName() != null && sup.getSupcustName().length() > 0)
            name.setText(sup.getSupcustName());
        TextView tel = (TextView) findViewById(R.id.tel);
        if (sup.getSupTel() != null && sup.getSupTel().length() > 0)
            tel.setText(sup.getSupTel());
        TextView qs_price = (TextView) findViewById(R.id.qs_price);
        qs_price.setText(sup.getMinDeliveryMomey() + "");
        TextView fanwei = (TextView) findViewById(R.id.fanwei);
        if (sup.getItemClsName() != null && sup.getItemClsName().length() > 0) {
            fanwei.setText(sup.getItemClsName());
        }

        // This block sets the final text: a name that is empty after trimming shows the "none"
        // placeholder.
        if (sup.getItemClsName() != null && sup.getItemClsName().trim().length() != 0) {
            fanwei.setText("经营范围: " + sup.getItemClsName());
        } else {
            fanwei.setText("经营范围: 暂无");
        }
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder style = new SpannableStringBuilder(fanwei.getText().toString());
        // Colors the first five characters, which are the label "经营范围:" (four characters plus the
        // colon). The following space and the value keep the default color.
        style.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fanwei.setText(style);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initData() {

        // Network replies become messages here so adapters are built on the thread that created
        // this Handler. The Handler must exist before any reply arrives, because the callbacks use
        // it without a check.
        handler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Each bind creates a fresh adapter, passing the total view, supplier
                        // number and animation listener along.
                        goodsAdapter = new SupplyGoodsAdapter(goodss, SupplyActivity.this, count_moneny,
                                sup.getSupcustNo());
                        goodsAdapter.setSupAnimListener(SupplyActivity.this);
                        listV.setAdapter(goodsAdapter);
                        break;
                    case 2:
                        // Hidden categories (isDisPlay "0") are removed in place, and i--
                        // re-checks the element that slid into the freed slot. Example: flags
                        // 0,0,1 remove index 0, step back, remove the new index 0, and leave only
                        // the third entry.
                        if (!supplyGoodsClses.isEmpty()) {
                            for (int i = 0; i < supplyGoodsClses.size(); i++) {
                                if ("0".equals(supplyGoodsClses.get(i).getIsDisPlay())) {
                                    supplyGoodsClses.remove(i);
                                    i--;
                                }
                            }
                            // 排序
                            Comparator<SupplyGoodsCls> comparator = new Comparator<SupplyGoodsCls>() {
                                @Override
                                public int compare(SupplyGoodsCls lhs, SupplyGoodsCls rhs) {
                                    if (lhs.getSortNo() < rhs.getSortNo()) {
                                        return -1;
                                    } else if (lhs.getSortNo() > rhs.getSortNo()) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            };
                            // Sorted ascending by sortNo; Collections.sort is stable, so equal
                            // numbers keep the server's order.
                            Collections.sort(supplyGoodsClses, comparator);
                        }
                        // The "all goods" entry has an empty category number, which message 3
                        // treats as the full list. It is inserted after sorting so it always
                        // leads, even when the server returned nothing.
                        SupplyGoodsCls cls = new SupplyGoodsCls("", "", "全部商品", 0, "1");
                        supplyGoodsClses.add(0, cls);
                        clsAdapter = new SupplyGoodsCls_Adapter(SupplyActivity.this, supplyGoodsClses,
                                SupplyActivity.this);
                        rv_goodsCls.setAdapter(clsAdapter);
                        break;
                    case 3:
                        String itemClsno = (String) msg.obj;
                        // An empty category number rebinds the unfiltered goodss list and returns
                        // from dispatchMessage.
                        if (TextUtils.isEmpty(itemClsno)) {
                            goodsAdapter = new SupplyGoodsAdapter(goodss, SupplyActivity.this, count_moneny,
                                    sup.getSupcustNo());
                            goodsAdapter.setSupAnimListener(SupplyActivity.this);
                            listV.setAdapter(goodsAdapter);
                            return;
                        }

                        // Only goods whose category number equals the tapped one are kept; an item
                        // with no category number never matches.
                        clsGoodses.clear();
                        for (int i = 0; i < goodss.size(); i++) {
                            if (itemClsno.equals(goodss.get(i).getItemClsno())) {
                                clsGoodses.add(goodss.get(i));
                            }
                        }
                        goodsAdapter = new SupplyGoodsAdapter(clsGoodses, SupplyActivity.this, count_moneny,
                                sup.getSupcustNo());
                        goodsAdapter.setSupAnimListener(SupplyActivity.this);
                        listV.setAdapter(goodsAdapter);
                        break;
                }
            }
        };
    }

    @Override
    protected void formatContent() {
        searchItemCls();
        queryGoods();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the total reflects cart changes made on other
        // screens.
        count_moneny.setText("¥" + getbutGoodsPrice());
        if (goodsAdapter != null) {
            // When the global cart was emptied elsewhere, buy counts in both lists are reset so
            // the rows stop showing quantities.
            if (Constant.buyGoodss.isEmpty()) {
                for (int i = 0; i < goodss.size(); i++) {
                    goodss.get(i).setBuyCount(0);
                }
                for (int i = 0; i < clsGoodses.size(); i++) {
                    clsGoodses.get(i).setBuyCount(0);
                }
            }
            goodsAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.rl_toCart})
    public void mClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toCart:// 直配结算
                // The emptiness check covers the whole global cart, so goods from another supplier
                // also allow checkout; an empty cart shows a one-button notice.
                if (Constant.buyGoodss.isEmpty()) {
                    CustomDialog dialog = new CustomDialog(SupplyActivity.this, "您还没有选择任何商品", null, null, "我知道了", null, 0);
                    dialog.showDialog();
                } else {
                    Tools.setOpenActivity(SupplyActivity.this, TestActivity.class);
                }
                break;
        }
    }

    // 请求商品列表
    private void queryGoods() {
        // Requests this supplier's goods under code 100; getNetData tells this reply apart from
        // the category reply (code 200) by that code.
        RequestParams params = new RequestParams();
        params.add("username", Constant.getAdmin().getUsername());
        params.add("token", Constant.getAdmin().getToken());
        params.add("supcustNo", sup.getSupcustNo());
        params.add("platform", "1");
        params.add("condition", null);
        params.add("modifyDate", null);
        Asynce_NetWork.asyncHttpPost(Constant.itemSearch, params, this, 100, this);
    }

    // 请求商品分类列表
    private void searchItemCls() {
        RequestParams params = new RequestParams();
        params.add("username", Constant.getAdmin().getUsername());
        params.add("token", Constant.getAdmin().getToken());
        params.add("supcustNo", sup.getSupcustNo());
        params.add("platform", "1");

        Asynce_NetWork.asyncHttpPost(Constant.searchItemCls, params, this, 200, this);
    }

    @Override
    public void getNetData(int requestCode, String data) {
        switch (requestCode) {
            case 100:
                // Success is recognized by the raw text "code":"0". The list is cleared first, so
                // a repeated reply replaces the items instead of appending to them.
                if (data.contains("\"code\":\"0\"")) {
                    Goods newgoods = null;
                    try {
                        goodss.clear();
                        JSONObject jsonObj = new JSONObject(data);
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            newgoods = gson.fromJson(jsonArray.getJSONObject(i).toString(), Goods.class);
                            // Only items with delivery type "1" and status 1 are kept. State 103
                            // is non-zero, so the cart screen groups these items by supplier
                            // number rather than as ordinary or refrigerated goods.
                            if ("1".equals(newgoods.getDeliveryType()) && 1 == newgoods.getStatus()) {
                                newgoods.setState(103);
                                if (sup != null) {
                                    // Each item gets the supplier's phone, name and minimum
                                    // amount, and its stock and supply limits are set to
                                    // Integer.MAX_VALUE.
                                    newgoods.setPhone(sup.getSupTel());
                                    newgoods.setPlatform(sup.getSupcustName());
                                    newgoods.setMinmonery(sup.getMinDeliveryMomey() + "");
                                    newgoods.setStockQty(Integer.MAX_VALUE);
                                    newgoods.setMaxSupplyQty(Integer.MAX_VALUE);
                                }
                                goodss.add(newgoods);
                            }
                        }
                        // The list is bound through message 1. If parsing throws part way, goodss
                        // keeps the items read so far, no message is sent and the empty view
                        // shows.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tools.showNewToast(getApplication(), "获取商品出错");
                        tv_noGoods.setVisibility(View.VISIBLE);
                        listV.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        // A non-success reply is parsed for its message text; if that parse fails,
                        // the screen is left as it was.
                        JSONObject json = new JSONObject(data);
                        Tools.showNewToast(getApplication(), json.getString("message"));

                        tv_noGoods.setVisibility(View.VISIBLE);
                        listV.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
                break;
            case 200:
                // Categories are appended to the existing list. Message 2 is sent whether or not
                // the reply succeeded, so the bar shows at least the "all goods" entry.
                if (data.contains("\"code\":\"0\"")) {
                    SupplyGoodsCls cls = null;
                    try {
                        JSONObject jsonobj = new JSONObject(data);
                        JSONArray jsonArray = jsonobj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            cls = gson.fromJson(jsonArray.getJSONObject(i).toString(), SupplyGoodsCls.class);
                            supplyGoodsClses.add(cls);
                        }
                    } catch (Exception e) {
                    }
                }
                handler.sendEmptyMessage(2);
                break;

        }

    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // A failed goods request shows the empty view; a failed category request still sends
        // message 2 so the bar gets built.
        if (requestCode == 100) {
            Tools.showNewToast(getApplication(), "获取商品失败");
            tv_noGoods.setVisibility(View.VISIBLE);
            listV.setVisibility(View.GONE);
        } else if (requestCode == 200) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps on the already selected category are ignored. Otherwise the highlight moves and the
        // category number at that position goes to message 3; index 0 sends an empty one.
        if (clsIndex != position) {
            clsIndex = position;
            clsAdapter.setSelect(position);
            clsAdapter.notifyDataSetChanged();
            String itemClsNo = supplyGoodsClses.get(position).getItemClsno();
            Message msg = new Message();
            msg.what = 3;
            msg.obj = itemClsNo;
            handler.sendMessage(msg);
        }
    }

    private String getbutGoodsPrice() {
        // Sums quantity times price over cart goods of this supplier only. Example: 2 × 3.5 plus 1
        // × 10 gives 17.0 before it passes through Tools.getDouble2.
        double money = 0;
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            Goods goods = Constant.buyGoodss.get(i);
            if (sup.getSupcustNo().equals(goods.getSupcustNo())) {
                money += goods.getBuyCount() * goods.getPrice();
            }
        }
        return "" + Tools.getDouble2(money);
    }

    // 抛物线动画
    @SuppressWarnings("deprecation")
    @Override
    public void startAnim(final ImageView iv) {
        // Only the copy moves, so the tapped image stays in its row. The copy is added with no
        // position rules, which puts it at the layout's top-left, so its translations equal
        // coordinates inside rl_layout.
        final ImageView copyIv = new ImageView(SupplyActivity.this);
        copyIv.setImageDrawable(iv.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv.getWidth(), iv.getHeight());
        rl_layout.addView(copyIv, params);// 注意 执行动画完毕后一定要将这个移除

        // 父布局变量 以获得移动的起始和结束点
        int[] parentLocation = new int[2];
        rl_layout.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];
        iv.getLocationInWindow(startLoc);

        int[] endLoc = new int[2];
        iv_car.getLocationInWindow(endLoc);

        // Window coordinates minus the parent's window position give points relative to rl_layout.
        float startX = startLoc[0] - parentLocation[0];
        float startY = startLoc[1] - parentLocation[1];

        // The end point is moved up and left by a quarter of the image size. Example: a cart at
        // window (600, 1200), a parent at (0, 100) and an 80×80 image give (580, 1080).
        float toX = endLoc[0] - parentLocation[0] - iv.getWidth() / 4;
        float toY = endLoc[1] - parentLocation[1] - iv.getHeight() / 4;

        final Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits at the horizontal midpoint at the start height, so the path
        // leaves level and then curves into the cart.
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        // Animates the distance along the path from 0 to its full length over 1000 ms at constant
        // speed. Each frame reads the point at that distance and shrinks the copy linearly from
        // full size to zero.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                copyIv.setTranslationX(mCurrentPosition[0]);
                copyIv.setTranslationY(mCurrentPosition[1]);
                copyIv.setScaleX(1 - value / mPathMeasure.getLength());
                copyIv.setScaleY(1 - value / mPathMeasure.getLength());
            }
        });
        valueAnimator.start();

        // The listener is attached after start, but the end callback still arrives when the 1000
        // ms run finishes. It removes the copy so finished copies do not pile up in the layout.
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rl_layout.removeView(copyIv);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }
}
