/*
 * Shows a purchase screen: a horizontal row of parent categories, a list of their child categories
 * and a goods list for the selected child category, with a running cart total. Categories and
 * goods are read from LitePal tables, and `Constant.buyGoodss` is the shared, in-memory cart.
 * Changing a category updates `cls` and sends message 3 to `handler`, which runs
 * `setDataForGoods`. That method filters, reorders and merges cart state into the goods, builds a
 * new `Goods_Adapter`, and sends message 2 to bind it and restore the scroll position. `startAnim`
 * flies a shrinking copy of a goods image along a curve to the cart icon.
 */
package com.bradavia.yh.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.yh.R;
import com.bradavia.yh.activity.GoodsDetail;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.SearchGoodsActivity;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.adapter.ChildCls_Adapter;
import com.bradavia.yh.adapter.Goods_Adapter;
import com.bradavia.yh.adapter.RV_Adapter;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.ChildGoodsCls;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.ParentGoodsCls;
import com.bradavia.yh.percent.PercentRelativeLayout;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;
import com.bradavia.yh.view.RefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class FragmentPurchase extends Fragment implements View.OnClickListener, RefreshScrollView.OnRefreshClickListener, RV_Adapter.MyItemClickListener, Goods_Adapter.AnimListener {

    private View v;
    private SwipeRefreshLayout swipe;
    private Goods_Adapter goods_adapter = null;
    private ListView lv_left, lv_right;
    private RecyclerView rv_parentCls;
    private ChildCls_Adapter left_adapter;
    private RV_Adapter rv_Adapter;
    private List<ParentGoodsCls> parentCls = new ArrayList<>();
    private List<ChildGoodsCls> allCls = new ArrayList<>();
    private List<ChildGoodsCls> childCls = new ArrayList<>();
    private List<Goods> goodss = new ArrayList<>();
    private List<Goods> clsGoodses = new ArrayList<>();
    private TextView tv_all, tv_comm, car_num;
    private ImageView iv_car, iv_refresh;
    private PercentRelativeLayout prl_caigou;
    private RelativeLayout rl_progress, rl_toCart;
    private LinearLayout allProduct, changyongProduct;
    private Animation animation;
    /**
     * Selected top tab: 0 shows `allProduct`, 1 shows `changyongProduct`; `getbutGoodsPrice` sums
     * a different set of cart items for each value.
     */
    private int topButton = 0;
    /**
     * Child category whose goods are listed; when it is null, `setDataForGoods` binds an adapter
     * with a null list.
     */
    private ChildGoodsCls cls;
    /**
     * Built with the root view in `onCreateView`; `zhipei` is called then and again each time the
     * second tab is entered.
     */
    private RectionActivity reCtion;
    /**
     * Last selected positions, compared on click so that tapping the already selected category
     * does not reload the goods.
     */
    private int parentClsIndex;
    private int childClsIndex;
    /**
     * First visible goods row, recorded on scroll-state changes and reapplied by message 2 after
     * the adapter is replaced; reset to 0 when the category changes.
     */
    private int goodsIndex = 0;
    /**
     * Filled by `getPosTan` on each animation frame and read right away, so several running
     * animations can share it.
     */
    private float mCurrentPosition[] = new float[2];  //当前的位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rotation of 1440 degrees (four full turns) about the view centre over 2500 ms, played on
        // the refresh icon when it is tapped.
        v = inflater.inflate(R.layout.fragment_purchase, null);

        animation = new RotateAnimation(0.0f, 1440.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2500);
        // `initView` must run before `initData`, because `initData` attaches listeners to the list
        // views found there.
        initView();
        initData();

        setLv();

        reCtion = new RectionActivity(getActivity(), getActivity(), v);
        reCtion.zhipei();

        return v;
    }

    /**
     * 一级二级分类数据
     */
    private void setLv() {
        // Loads every parent and child category, then shows the children of the first parent. When
        // there are no parents, the empty class number leaves `childCls` empty and `cls` null.
        parentCls = DataSupport.findAll(ParentGoodsCls.class);
        allCls = DataSupport.findAll(ChildGoodsCls.class);

        setChildGoodsCls(parentCls.isEmpty() ? "" : parentCls.get(0).getClsNo());

        if (childCls.size() > 0) {
            cls = childCls.get(0);
        }

        left_adapter = null;
        // The adapter holds the same `childCls` instance that `setChildGoodsCls` clears and
        // refills, so `notifyDataSetChanged` alone shows a new parent's children.
        left_adapter = new ChildCls_Adapter(getActivity(), childCls);

        rv_Adapter = new RV_Adapter(getActivity(), parentCls, this);
        rv_parentCls.setAdapter(rv_Adapter);

        lv_left.setAdapter(left_adapter);
    }

    /**
     * Looks up the views, wires click and refresh listeners, and sets up the horizontal
     * parent-category row and the goods list footer.
     */
    protected void initView() {
        iv_car = (ImageView) v.findViewById(R.id.iv_car);
        prl_caigou = (PercentRelativeLayout) v.findViewById(R.id.prl_caigou);//采购模块

        iv_refresh = (ImageView) v.findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(this);
        swipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull-to-refresh asks the hosting `MainActivity` to update goods; the spinner is
            // cleared by message 2 or 4 on `handler`.
            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).updateGoods();
            }
        });
        swipe.setColorSchemeColors(Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE);
        swipe.setRefreshing(false);

        ImageView iv_searchGoods = (ImageView) v.findViewById(R.id.iv_searchGoods);
        iv_searchGoods.setOnClickListener(this);
        tv_all = (TextView) v.findViewById(R.id.tv_newIndent);
        tv_all.setOnClickListener(this);
        tv_comm = (TextView) v.findViewById(R.id.tv_delivery);
        tv_comm.setOnClickListener(this);
        rl_progress = (RelativeLayout) v.findViewById(R.id.jindudonghua);
        allProduct = (LinearLayout) v.findViewById(R.id.all_products);
        allProduct.setVisibility(View.VISIBLE);
        changyongProduct = (LinearLayout) v.findViewById(R.id.changyong_products);

        rl_toCart = (RelativeLayout) v.findViewById(R.id.rl_toCart);
        rl_toCart.setOnClickListener(this);
        car_num = (TextView) v.findViewById(R.id.count_moneny);

        rv_parentCls = (RecyclerView) v.findViewById(R.id.rv_parentCls);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_parentCls.setLayoutManager(layoutManager);
        lv_left = (ListView) v.findViewById(R.id.store_list_left);
        lv_right = (ListView) v.findViewById(R.id.store_list_right);
        View footview = LayoutInflater.from(getActivity()).inflate(R.layout.lv_footview, null);
        // Passing `false` makes the footer unselectable, so `lv_right` item clicks map only to
        // goods rows.
        lv_right.addFooterView(footview, null, false);
        // Pauses image loading in ImageLoader while the list is scrolled or flung.
        lv_right.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));//给listview添加滑动监听器，使用imageloader加载图片滑动暂停，停止两个参数
    }

    protected void initData() {
        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A new child category updates the highlight, switches `cls`, requests a reload
                // through message 3, and starts the new list at the top.
                if (childClsIndex != position) {
                    left_adapter.setSelectIndex(position);
                    left_adapter.notifyDataSetChanged();

                    if (!childCls.isEmpty()) {
                        cls = childCls.get(position);
                        handler.sendEmptyMessage(3);

                        childClsIndex = position;
                        goodsIndex = 0;
                    }
                }
            }
        });

        lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsDetail.class);
                // Subtracts the header count to turn the list position into an index in `goodss`;
                // with no headers, position 2 opens `goodss.get(2)`.
                intent.putExtra("itemNo", goodss.get(position - lv_right.getHeaderViewsCount()).getItemNo());
                getActivity().startActivity(intent);
            }
        });
        lv_right.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                goodsIndex = lv_right.getFirstVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Handles the refresh icon, the two tabs, search and the cart button; each tab branch only
     * restyles when it is not already active, but always recomputes the total.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                iv_refresh.setAnimation(animation);
                iv_refresh.startAnimation(animation);
                ((MainActivity) getActivity()).updateGoods();
                break;
            case R.id.tv_newIndent:
                // Back to the first tab: the total switches to items whose delivery type is not
                // "1".
                if (this.topButton == 1) {
                    allProduct.setVisibility(View.VISIBLE);
                    changyongProduct.setVisibility(View.GONE);
                    tv_all.setBackgroundResource(R.drawable.b2b_left_click);
                    tv_comm.setBackgroundResource(R.drawable.b2b_right);
                    tv_all.setTextColor(getResources().getColor(R.color.blue));
                    tv_comm.setTextColor(getResources().getColor(R.color.bai));
                }
                topButton = 0;
                car_num.setText("¥" + getbutGoodsPrice());
                break;
            case R.id.tv_delivery:
                // To the second tab: the total counts only delivery type "1" items, and `zhipei`
                // runs only on an actual switch.
                if (this.topButton == 0) {
                    allProduct.setVisibility(View.GONE);
                    changyongProduct.setVisibility(View.VISIBLE);
                    tv_all.setBackgroundResource(R.drawable.b2b_left);
                    tv_comm.setBackgroundResource(R.drawable.b2b_right_click);
                    tv_all.setTextColor(getResources().getColor(R.color.bai));
                    tv_comm.setTextColor(getResources().getColor(R.color.blue));

                    reCtion.zhipei();
                }
                topButton = 1;
                car_num.setText("¥" + getbutGoodsPrice());
                break;
            case R.id.iv_searchGoods:
                Tools.setOpenActivity(getActivity(), SearchGoodsActivity.class);
                break;
            case R.id.rl_toCart:
                //结算
                rl_toCart.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_toCart.setEnabled(true);
                    }
                }, 2000);
                if (Constant.buyGoodss.isEmpty()) {
                    new CustomDialog(getActivity(), "您还没有选择任何商品", null, null, "我知道了", null, 0).showDialog();
                } else {
                    Tools.setOpenActivity(getActivity(), TestActivity.class);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Keeps the child categories whose class number starts with the parent's. For example, parent
     * "01" keeps "0101" and "0102" but not "0201"; an empty or null number leaves the list empty.
     */
    private void setChildGoodsCls(String clsNo) {
        childCls.clear();

        if (!TextUtils.isEmpty(clsNo)) {
            for (ChildGoodsCls goodsCls : allCls) {
                if (goodsCls.getClsNo().startsWith(clsNo)) {
                    childCls.add(goodsCls);
                }
            }
        }
    }

    /**
     * Cleans the list in place, applies first-order promotion data, and copies cart quantities and
     * prices onto matching goods. It returns the same list instance it was given.
     */
    private synchronized List<Goods> setGoodss(List<Goods> goodss) {
        Log.i("click", "准备适配数据开始" + Tools.getDateTimeSSS(System.currentTimeMillis()));
        // 过滤不合理的数据
        for (int i = 0; i < goodss.size(); i++) {
            // Drops null entries and entries without an item number; `i--` re-checks the element
            // that shifted into the removed slot.
            if (goodss.get(i) == null || TextUtils.isEmpty(goodss.get(i).getItemNo())) {
                goodss.remove(i);
                i--;
            }
        }
        // 排重
        for (int i = 0; i < goodss.size(); i++) {
            // Keeps the first occurrence of each item number, removing later ones from the end
            // backwards so removals do not skip indexes. For example, [A,B,A,A] becomes [A,B].
            for (int j = goodss.size() - 1; j > i; j--) {
                if (!TextUtils.isEmpty(goodss.get(i).getItemNo())) {
                    if (goodss.get(i).getItemNo().equals(goodss.get(j).getItemNo())) {
                        goodss.remove(j);
                    }
                }
            }
        }
        /**
         * 首单
         */
        for (int i = 0; i < goodss.size(); i++) {
            // Only the first matching entry in `Constant.firstSpecialGoodses` is applied, and its
            // promotion price is passed through `Tools.getDouble2`.
            for (int j = 0; j < Constant.firstSpecialGoodses.size(); j++) {
                Goods goods = Constant.firstSpecialGoodses.get(j);
                if (goodss.get(i).getItemNo().equals(goods.getItemNo())) {
                    goodss.get(i).setFsPromotionSheetNo(goods.getFsPromotionSheetNo());
                    goodss.get(i).setBuyflag(goods.getBuyflag());
                    goodss.get(i).setPromotionPrice(Tools.getDouble2(goods.getPromotionPrice()));
                    break;
                }
            }
        }


        /**
         * 购物车
         */
        if (Constant.buyGoodss.isEmpty()) {
            // An empty in-memory cart is rebuilt from persisted `BuyGoods` rows. If there are
            // none, every count is set to 0 and the method returns before the category merge
            // below.
            List<BuyGoods> buyGoodses = DataSupport.findAll(BuyGoods.class);
            if (buyGoodses.isEmpty()) {
                for (Goods goods : goodss) {
                    goods.setBuyCount(0);
                }

                return goodss;
            }
            for (BuyGoods buyGoods : buyGoodses) {
                try {
                    // `get(0)` throws when no `Goods` row has that item number; the exception is
                    // printed and that cart entry is skipped.
                    Goods goods = DataSupport.where("itemno = ?", buyGoods.getItemNo()).find(Goods.class).get(0);
                    goods.setBuyCount(buyGoods.getBuyCount());
                    Constant.buyGoodss.add(goods);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Collects the cart items of the current category. An item whose class number is null, or
        // a null `cls`, throws and is silently skipped.
        clsGoodses.clear();

        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            Goods bg = Constant.buyGoodss.get(i);
            try {
                if (bg.getItemClsno().equals(cls.getClsNo())) {
                    clsGoodses.add(bg);
                }
            } catch (Exception e) {
            }
        }

        /**
         * 普通商品
         */
        for (int i = 0; i < goodss.size(); i++) {
            for (int j = 0; j < clsGoodses.size(); j++) {
                Goods g = goodss.get(i);
                Goods bg = clsGoodses.get(j);
                // Matches a listed item with a cart item by item number. Count, promotion sheet
                // and promotion price are always copied, but the buy flag only when the cart item
                // has a non-empty one.
                if (g.getItemNo().equals(bg.getItemNo())) {
                    if (!TextUtils.isEmpty(bg.getBuyflag())) {
                        g.setBuyflag(bg.getBuyflag());
                    }
                    g.setFsPromotionSheetNo(bg.getFsPromotionSheetNo());
                    g.setBuyCount(bg.getBuyCount());
                    g.setPromotionPrice(bg.getPromotionPrice());
                    break;
                }
            }
        }

        return goodss;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the goods each time the fragment becomes visible, so cart changes made on other
        // screens show up in the list.
        handler.sendEmptyMessage(3);

        if (car_num != null) {
            car_num.setText("¥" + getbutGoodsPrice());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cart entries whose count has fallen to zero are removed when the fragment pauses; `i--`
        // re-checks the element that shifted into the removed index.
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            if (Constant.buyGoodss.get(i).buyCount == 0) {
                Constant.buyGoodss.remove(i);
                i--;
            }
        }
    }

    /**
     * Sums the cart for the active tab and returns it as text, to which callers prepend "¥".
     */
    private String getbutGoodsPrice() {
        double num = 0;
        if (this.topButton == 0) {
            long timestamp = System.currentTimeMillis();
            for (int i = 0; i < Constant.buyGoodss.size(); i++) {
                Goods goods = Constant.buyGoodss.get(i);
                // On the first tab, delivery type "1" items are skipped. The others use the
                // first-order promotion price when a first-order sheet exists and the buy flag is
                // "0"; otherwise the promotion price when an "SD" sheet's start–end range includes
                // now; otherwise the regular price. For example, 3 × 2.5 adds 7.5.
                if ("1".equals(goods.getDeliveryType())) {
                    continue;
                }
                long startDate = Tools.getTimestamp(goods.getStartDate());
                long endDate = Tools.getTimestamp(goods.getEndDate());

                if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {
                    num += goods.getBuyCount() * goods.getPromotionPrice();
                } else if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate && goods.getPromotionSheetNo().startsWith("SD")) {
                    num += goods.getBuyCount() * goods.getPromotionPrice();
                } else {
                    num += goods.getBuyCount() * goods.getPrice();
                }
            }
        } else {
            for (int i = 0; i < Constant.buyGoodss.size(); i++) {
                Goods goods = Constant.buyGoodss.get(i);
                // The second tab counts only delivery type "1" items, always at the regular price.
                if ("1".equals(goods.getDeliveryType())) {
                    num += goods.getBuyCount() * goods.getPrice();
                }
            }
        }

        return "" + Tools.getDouble2(num);
    }

    /**
     * Runs from message 3 on `handler`'s thread. It shows the progress view (message 1), queries
     * the selected category ordered by `serialNo`, and sends message 2 once the adapter is ready.
     */
    private synchronized void setDataForGoods() {
        handler.sendEmptyMessage(1);
        if (cls != null) {
            goodss = DataSupport.where("itemclsno=?", cls.getClsNo()).order("serialNo asc").find(Goods.class);

            for (int i = 0; i < goodss.size(); i++) {
                Goods goods = goodss.get(i);
                // Stock comes from the quantity string in `Constant.gss` for the item number; a
                // missing, empty or negative value is stored as 0.
                String qty = Constant.gss.get(goods.getItemNo());
                if (!TextUtils.isEmpty(qty) && Double.parseDouble(qty) >= 0) {
                    goods.setStockQty(Double.parseDouble(qty));
                } else {
                    goods.setStockQty(0);
                }

                if ("1".equals(goods.getSpecType())) {//过滤规格商品
                    goodss.remove(i);
                    i--;
                }
            }

            // 将有促销的商品排在前面
            for (int i = 0; i < goodss.size(); i++) {
                // Moves each promoted item to the front. The items before it shift up by one, so
                // `i+1` is its old slot and the loop moves on to the next unvisited item. For
                // example, [a,P1,b,P2] becomes [P1,a,b,P2], then [P2,P1,a,b].
                if (goodss.get(i) != null && (!TextUtils.isEmpty(goodss.get(i).getPromotionSheetNo()) || !TextUtils.isEmpty(goodss.get(i).getFsPromotionSheetNo()))) {
                    goodss.add(0, goodss.get(i));
                    goodss.remove(i + 1);
                }
            }

            //有货与无货分开
            List<Goods> goodses = new ArrayList<>();
            for (int i = 0; i < goodss.size(); i++) {
                Goods bg = goodss.get(i);
                //无货
                if ((bg.getStockQty() <= 0 || bg.getStockQty() < bg.getMinSupplyQty() || "1".equals(bg.getFillState())) &&
                        "2".equals(bg.getDeliveryType()) && !"2".equals(bg.getSpecType())) {
                    goodses.add(bg);
                    goodss.remove(i);
                    i--;
                }
            }

            goodss.addAll(goodses);

            // With no attached activity, no adapter is built and message 2 is not sent, so the
            // progress view shown by message 1 stays visible.
            if (getActivity() != null) {
                goods_adapter = new Goods_Adapter(setGoodss(goodss), getActivity(), null, null, 0, car_num);
                goods_adapter.setAnimListener(this);
                handler.sendEmptyMessage(2);
            }

            return;
        }

        goods_adapter = new Goods_Adapter(null, getActivity(), null, null, 0, car_num);
        goods_adapter.setAnimListener(this);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onRefreshClick() {
        ((MainActivity) getActivity()).updateGoods();
    }

    /**
     * Selecting a new parent category resets the child selection to the first child, or to none
     * when the parent has no children, and reloads the goods through message 3.
     */
    @Override
    public void onItemClick(View view, int position) {

        if (parentClsIndex != position) {
            parentClsIndex = position;
            childClsIndex = 0;
            rv_Adapter.setSelect(position);
            rv_Adapter.notifyDataSetChanged();

            String clsNo = parentCls.get(position).getClsNo();
            setChildGoodsCls(clsNo);

            left_adapter.setSelectIndex(0);
            left_adapter.notifyDataSetChanged();
            if (childCls.isEmpty()) {
                cls = null;
            } else {
                cls = childCls.get(0);
                goodsIndex = 0;
            }
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Selects a tab from outside the fragment: 1 selects the first tab and 2 the second; any other
     * value only refreshes the total. An exception, such as from calling this before the views
     * exist, is ignored.
     */
    public void toCaigou(int index) {
        try {
            if (1 == index) {
                allProduct.setVisibility(View.VISIBLE);
                changyongProduct.setVisibility(View.GONE);
                tv_all.setBackgroundResource(R.drawable.b2b_left_click);
                tv_comm.setBackgroundResource(R.drawable.b2b_right);
                tv_all.setTextColor(getResources().getColor(R.color.blue));
                tv_comm.setTextColor(getResources().getColor(R.color.bai));
                topButton = 0;
            } else if (2 == index) {
                allProduct.setVisibility(View.GONE);
                changyongProduct.setVisibility(View.VISIBLE);
                tv_all.setBackgroundResource(R.drawable.b2b_left);
                tv_comm.setBackgroundResource(R.drawable.b2b_right_click);
                tv_all.setTextColor(getResources().getColor(R.color.bai));
                tv_comm.setTextColor(getResources().getColor(R.color.blue));
                topButton = 1;

                reCtion.zhipei();
            }
            car_num.setText("¥" + getbutGoodsPrice());
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the looper of the thread that created the fragment. Message 1 shows progress, 2
     * binds `goods_adapter`, 3 reloads the goods, 4 stops the refresh spinner and 6 hides
     * progress; other codes do nothing.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {// 显示等待动画
                rl_progress.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {// 刷新商品列表
                lv_right.setAdapter(goods_adapter);
                // Restores the row that was on top before the reload, or row 0 after a category
                // change.
                lv_right.setSelection(goodsIndex);
                swipe.setRefreshing(false);
                rl_progress.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                setDataForGoods();
            } else if (msg.what == 4) {//刷新结束
                swipe.setRefreshing(false);
            } else if (msg.what == 6) {
                rl_progress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void startAnim(ImageView iv) {
        // Flies a copy of the tapped image from its spot to the cart icon while it shrinks, then
        // removes the copy from `prl_caigou`.
        final ImageView copyIv = new ImageView(getActivity());//即将执行动画的view
        copyIv.setImageDrawable(iv.getDrawable());
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv.getWidth(), iv.getHeight());
        prl_caigou.addView(copyIv, params);

        int[] parentLocation = new int[2];//父布局的位置
        prl_caigou.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];//动画起始位置
        iv.getLocationInWindow(startLoc);

        int[] endLoc = new int[2];
        iv_car.getLocationInWindow(endLoc);

        // Window coordinates minus the parent's window position give positions relative to
        // `prl_caigou`. The end point is shifted up and left by a quarter of the image size.
        final float startX = startLoc[0] - parentLocation[0];
        final float startY = startLoc[1] - parentLocation[1];
        final float toX = endLoc[0] - parentLocation[0] - iv.getWidth() / 4;
        final float toY = endLoc[1] - parentLocation[1] - iv.getHeight() / 4;

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits at the horizontal midpoint at the start height, so the path
        // leaves level and then curves down or up to the cart.
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());//设置差值器为线性
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                mPathMeasure.getPosTan(value, mCurrentPosition, null);//获取当前位置的坐标
                // The copy has no layout rules, so it sits at the parent's origin and the
                // translation alone places it on the path.
                copyIv.setTranslationX(mCurrentPosition[0]);
                copyIv.setTranslationY(mCurrentPosition[1]);

                // Scale falls linearly with distance travelled: at half the path length the copy
                // is drawn at 0.5 size, and at the end at 0.
                copyIv.setScaleX(1 - value / mPathMeasure.getLength());
                copyIv.setScaleY(1 - value / mPathMeasure.getLength());

            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                prl_caigou.removeView(copyIv);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
