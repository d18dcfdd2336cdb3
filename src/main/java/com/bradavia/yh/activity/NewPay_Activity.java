/*
 * Runs the checkout screen for a cart passed in through the intent. It loads the account balance
 * and, for "YH" orders, the full-reduction settlement, exchange coupons, user coupons and
 * promotions, each through an async POST tagged with a request code. getNetData and
 * requestDefeated route every reply to a per-code callback. The callbacks fill shared fields
 * (goodses, giff, coupons, subMoney, realAmt, acc_banlance and the exchange lists) and then redraw
 * totals through setPriceForTextView or handler messages. Submitting first checks branch info,
 * then stock for "YH" or nothing for "ZC", then posts saveOrder. The save reply either finishes
 * the order or, for WeChat and Alipay, fetches pay parameters before opening the payment SDK.
 */
package com.bradavia.yh.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.LV_Pay_ExchangeGoods;
import com.bradavia.yh.adapter.Store_comfirm_order_adapter;
import com.bradavia.yh.alipay.AliPayUtils;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.Coupons;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as the click listener for every pay-way row and as the network callback, so replies to each
 * request started here come back to getNetData or requestDefeated on this instance, told apart
 * only by their request code.
 */
public class NewPay_Activity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {

    // 网络请求码
    private static final int ORDER_HDFK_PAY = 100;//储值支付/货到付款下单
    /**
     * Request codes tag each Asynce_NetWork POST so the reply can be dispatched. The order-saving
     * codes (ORDER_HDFK_PAY, this one, ORDER_ZFB_PAY, ORDER_YEEPAY_PAY, ORDER_TONGLIAN_PAY,
     * ORDER_YINLIAN_PAY) share the common error handling in getNetData and the timeout toast in
     * requestDefeated.
     */
    private static final int ORDER_WEIXIN_PAY = 200;
    /**
     * Second step after a WeChat order is saved: fetches the signed pay parameters. By this point
     * the order exists, so its failure paths open OrderOkActivity instead of staying on this
     * screen.
     */
    private static final int WX_PAY_REQUESTCODE = 201;
    private static final int ORDER_ZFB_PAY = 300;
    /**
     * Second step after an Alipay order is saved, mirroring WX_PAY_REQUESTCODE: its reply feeds
     * AliPayUtils, and any failure still ends on OrderOkActivity.
     */
    private static final int ALIPAY_REQUESTCODE = 301;
    private static final int ORDER_YEEPAY_PAY = 400;
    private static final int ORDER_TONGLIAN_PAY = 450;
    private static final int ORDER_YINLIAN_PAY = 460;
    /**
     * Coupon query, sent after the exchange reply or its failure, and again after each exchange
     * edit; its reply may replace the current coupon.
     */
    private static final int ORDER_SEARCH_COUPONS = 500;
    private static final int ORDER_ACCOUNT_BALANCE = 600;
    private static final int ORDER_SEARCH_PROMOTION = 700;
    private static final int ORDER_GET_EXCHANGE = 800;
    /**
     * Stock check sent by queryStock; a reply with no shortages leads straight into pay().
     */
    private static final int ORDER_CHECK_STOCK = 900;
    private static final int ORDER_GO_SETTLEMENT = 1000;
    /**
     * First request of every submit when an admin is logged in; both its success and failure paths
     * continue to the stock check or to pay().
     */
    private static final int GET_DEFAULTBRANCHINFO = 1100;
    /**
     * Sent after every order-save reply, successful or not, to refresh the global first-special
     * goods list.
     */
    private static final int GET_FIRSTSPECIALGOODS = 1200;
    // 选择优惠券的请求码和结果码
    private static final int CHOSE_COUPONS = 101;

    /**
     * Shows goodses and giff together through Store_comfirm_order_adapter; it is rebuilt, not
     * updated, whenever promotions change.
     */
    private ListView buy_details;//购买信息列表
    /**
     * Rebuilt from the current goodses and giff each time, so it holds no state of its own between
     * redraws.
     */
    private Store_comfirm_order_adapter confirm;//数据加载器


    /**
     * Builds a non-cancelable "submitting" dialog. Back cannot close it, so every failure path of
     * a submit has to dismiss dialog itself.
     */
    private AlertDialog.Builder builder; // 提交订单对话框实例
    /**
     * Created in formatContent. Callbacks post what codes to it: 1 after coupons are parsed, 6 for
     * a price refresh, 7 for item counts, and 8 to toast the String in obj.
     */
    private Handler handler;
    /**
     * Null until the first submit shows the builder, which is why most paths check it before
     * dismissing.
     */
    private AlertDialog dialog;
    private EditText et_memo; // 订单留言信息
    private TextView tv_realPayAmt;//应付总额
    private TextView tv_buyGoodsCount;//购物清单
    private TextView tv_buyGoodsMoney;//购物清单
    private TextView ban, youhui;
    private LinearLayout ll_goPay;
    private TextView coupons_no;
    private CheckBox coups_check;
    private RelativeLayout coups_show;
    private TextView total_num;
    private TextView tiaojian;
    /**
     * Read from the intent with -1 as default. 0 and 1 get their own labels in analytics and are
     * the only values for which deleteOrderGoods clears BuyGoods rows; any other value gets the
     * third label.
     */
    private int stockType;
    /**
     * "YH" or "ZC"; it chooses which requests initData sends, how lines are priced in getData, and
     * whether submit checks stock first.
     */
    private String transNo; // 订单类型
    private String supcustNo;// 供应商编号
    /**
     * Index i is the same number as the pay-way value in selectedPayway and the position in ivs. setPayway
     * writes payway[selectedPayway] and ivs.get(selectedPayway), so the three must stay in step. After setPayway at
     * most one entry is true.
     */
    private boolean payway[] = new boolean[7]; //支付方式 0-储值支付 1-微信支付 2-支付宝支付 3-货到付款 4-易宝支付 5-通联支付 ;  6-银联支付
    /**
     * Order lines; zero-quantity rows are dropped in initView, and queryStock removes duplicate
     * item numbers from this same list in place.
     */
    private List<Goods> goodses;
    /**
     * Snapshot of the intent list taken before the zero-count filter, so deleteOrderGoods clears
     * every item that was passed in, including those with buyCount 0.
     */
    private List<Goods> deleteGoodses;
    /**
     * -1 means no pay way chosen; otherwise 0..6 and used as an index into payway and ivs, so it
     * must not go above 6.
     */
    private int selectedPayway = -1;
    /**
     * The coupon in use: the highest-value valid coupon picked by searchSupplyCoupons_Callback, or
     * the one returned by ChoseCouponsActivity. A later coupon query overwrites a manual choice.
     */
    private Coupons coupons;
    /**
     * Whether the coupon is applied; set by the checkbox listener and cleared by getRealPayAmt
     * when the coupon would bring the amount to zero or below.
     */
    private Boolean isCheck = false;
    /**
     * Stays 0 until the balance reply arrives and is reset to 0 if that reply fails, which keeps
     * the stored-pay and mixed-pay options off.
     */
    private double acc_banlance = 0; //账户余额
    /**
     * Gift lines of two kinds: settlement gifts marked isGift "2", and buy-gift entries rebuilt on
     * each promotion reply. They are listed with the goods, counted by countNum and submitted only
     * by getData(2).
     */
    private List<Goods> giff = new ArrayList<Goods>();

    private RelativeLayout rl_payMoney, rl_czMoney;
    private TextView tv_payMoney, tv_czMoney;//储值支付 和 在线支付转账金额
    private TextView tv_payType;//支付方式
    private ImageView iv_useStored;//使用储值支付的勾选框

    /**
     * Mixed payment: the online or cash-on-delivery part becomes the payable amount minus the
     * whole balance, and the balance is sent as czPayAmt. setPayway resets it on every pay-way
     * change.
     */
    private Boolean isUseStored = false;//是否使用储值支付
    /**
     * toN and toM come from the "countN" and "countM" extras. For "ZC" they are shown as the
     * totals directly; for "YH", toM is trimmed and sent as itemAmt to the settlement request.
     */
    private int toN;//统配数量
    private String toM;//统配金额
    /**
     * Filled in initView in the same order as payway indices 0..6, which is what lets setPayway
     * tick ivs.get(selectedPayway).
     */
    private List<ImageView> ivs;//支付方式对应的勾选框
    private LinearLayout ll_toExchange, ll_noSupportCoupon, ll_supportCoupon, ll_noSupportMj, ll_useStored_external, ll_noUseCoupons,
            ll_exchangeHint, ll_exchangeGoods;
    private RelativeLayout rl_mj, rl_choseExchange, rl_exchangeCountMoney;

    private TextView tv_mjAmt, tv_cancelMJ, tv_isExchange, tv_noExchangeGoods, tv_mjTiaojian;
    private TextView tv_exchangeCount, tv_exchangeMoney;

    private ListView lv_exchangeGoods;
    /**
     * subMoney and realAmt stay 0 until goSettlement_Callback sets them. With realAmt 0 the
     * threshold check always passes, and subtracting subMoney 0 changes nothing.
     */
    private double subMoney;//满减优惠金额
    private double realAmt;//满减当要求达到的金额
    /**
     * Sent by pay() only when cash on delivery is not selected and the goods total reaches
     * realAmt; before a settlement reply it is sent as the empty string.
     */
    private String mjSheetNo = "";//满减编号
    //可兑换商品信息
    private List<Goods> canExchangeGoodses = new ArrayList<Goods>();
    //已兑换商品信息
    private List<Goods> alreadyExchangeGoodses = new ArrayList<Goods>();
    /**
     * Used only to map each coupon JSON entry onto Coupons in searchSupplyCoupons_Callback.
     */
    private Gson gson = new Gson();

    /**
     * Runs before initView, so goodses and deleteGoodses exist by the time views and counts are
     * set up.
     */
    @Override
    protected void setView() {
        setContentView(R.layout.activity_newpay);
        setTitleText("付款结算");
        setOnback(this);
        // stockType falls back to -1 when the extra is missing, which analytics labels with the
        // third stock label.
        stockType = getIntent().getIntExtra("stockType", -1);
        transNo = getIntent().getStringExtra("transNo");
        supcustNo = getIntent().getStringExtra("supcustNo");
        deleteGoodses = new ArrayList<Goods>();
        goodses = new ArrayList<>();
        // The "goodses" extra must be present and must be a List of Goods: addAll on a null list
        // throws, and the unchecked cast fails on another type.
        goodses.addAll((List<Goods>) getIntent().getSerializableExtra("goodses"));
        // Taken before the zero-quantity filter in initView, so this copy keeps every line that
        // arrived.
        deleteGoodses.addAll(goodses);

    }

    /**
     * Binds every view, hides disabled pay rows and wires the click handlers. Totals for "YH" are
     * filled in later by network callbacks, not here.
     */
    @Override
    protected void initView() {
        // Not shown here; formatContent's submit handler calls builder.show() and keeps the result
        // in dialog.
        builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("正在提交订单...");
        builder.setCancelable(false);

        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        if ("2".equals("14"))
            tv_hint.setVisibility(View.VISIBLE);

        // Making this label focusable in touch mode and requesting focus keeps the screen's first
        // focus off the memo EditText.
        TextView tv_choosePayWay = (TextView) findViewById(R.id.tv_choosePayWay);
        tv_choosePayWay.setFocusable(true);
        tv_choosePayWay.setFocusableInTouchMode(true);
        tv_choosePayWay.requestFocus();

        ban = (TextView) findViewById(R.id.tv_stored);
        ll_goPay = (LinearLayout) findViewById(R.id.click_agent_order);
        // toN defaults to 0 and toM to null when the extras are absent; toM is trimmed later for
        // "YH", so "YH" callers must pass "countM".
        toN = getIntent().getIntExtra("countN", 0);
        toM = getIntent().getStringExtra("countM");

        // Removes lines with buyCount 0. i-- re-checks the index the next element has shifted
        // into. Example [A(0), B(0), C(2)]: i=0 removes A, i goes back to 0, B is removed, and C
        // stays.
        for (int i = 0; i < goodses.size(); i++) {
            if (goodses.get(i).buyCount == 0) {
                goodses.remove(i);
                i--;
            }
        }

        buy_details = (ListView) findViewById(R.id.comfirm_goods);
        buy_details.setFocusable(false);
        tv_buyGoodsCount = (TextView) findViewById(R.id.tv_buyGoodsCount);
        tv_buyGoodsMoney = (TextView) findViewById(R.id.tv_buyGoodsMoney);
        et_memo = (EditText) findViewById(R.id.et_memo);
        youhui = (TextView) findViewById(R.id.youhui_price);
        tv_realPayAmt = (TextView) findViewById(R.id.total_moneny);
        total_num = (TextView) findViewById(R.id.total_num);
        // "ZC" totals come straight from the intent; "YH" counts and amounts are written later by
        // setPriceForTextView and handler message 7.
        if ("ZC".equals(transNo)) {
            tv_buyGoodsCount.setText(toN + "");
            tv_buyGoodsMoney.setText(toM + "元");
            total_num.setText(toN + "");
            tv_realPayAmt.setText(toM + "元");
        }


        rl_payMoney = (RelativeLayout) findViewById(R.id.rl_payMoney);//为储值付款是在线支付转账的判断
        rl_czMoney = (RelativeLayout) findViewById(R.id.rl_czMoney);//储值付款的根布局
        tv_payMoney = (TextView) findViewById(R.id.tv_payMoney);//在线支付转账金额
        tv_czMoney = (TextView) findViewById(R.id.tv_czMoney);//储值支付金额
        tv_payType = (TextView) findViewById(R.id.tv_payType);//支付类型初始化

        ll_toExchange = (LinearLayout) findViewById(R.id.ll_toExchange);//商品兑换
        // Before opening the chooser, copies the current exchange counts onto each exchangeable
        // goods and resets the rest to 0, so the chooser starts from what is already picked. Its
        // result is recognized by result code 102 in onActivityResult, not by this request code
        // 100.
        ll_toExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取当前商品的可兑换总数
                for (Goods goods : canExchangeGoodses) {
                    goods.setAlreadyExchange(0);
                    for (int i = 0; i < alreadyExchangeGoodses.size(); i++) {
                        if (goods.getItemNo().equals(alreadyExchangeGoodses.get(i).getItemNo())) {
                            goods.setAlreadyExchange(alreadyExchangeGoodses.get(i).getAlreadyExchange());
                            break;
                        }
                    }
                }
                Intent intent = new Intent(NewPay_Activity.this, ExchangeGoodsActivity.class);
                intent.putExtra("goods", (Serializable) canExchangeGoodses);
                startActivityForResult(intent, 100);
            }
        });

        tv_isExchange = (TextView) findViewById(R.id.tv_isExchange);//是否有可兑换商品
        tv_noExchangeGoods = (TextView) findViewById(R.id.tv_noExchangeGoods);//已经兑换商品头部隐藏
        tv_exchangeCount = (TextView) findViewById(R.id.tv_exchangeCount);//兑换商品总数
        tv_exchangeMoney = (TextView) findViewById(R.id.tv_exchangeMoney);//兑换商品总额
        lv_exchangeGoods = (ListView) findViewById(R.id.lv_exchangeGoods);//已兑换商品列表
        lv_exchangeGoods.setFocusable(false);

        TextView qisong_price = (TextView) findViewById(R.id.qisongPrice);
        // Shows "¥0" when the branch has no start price.
        qisong_price.setText("¥" + (Constant.getBranch().getStartPrice() == null ? "0" : Constant.getBranch().getStartPrice()));

        LinearLayout ll_mjCoupon = (LinearLayout) findViewById(R.id.ll_mjCoupon);
        // "ZC" orders hide the coupon and full-reduction block, and initData sends them neither
        // coupon nor settlement requests.
        if ("ZC".equals(transNo)) {
            ll_mjCoupon.setVisibility(View.GONE);
        }
        coupons_no = (TextView) findViewById(R.id.coupons_no);//优惠券编号
        coups_check = (CheckBox) findViewById(R.id.coups_check);//是否选中勾选框
        coups_show = (RelativeLayout) findViewById(R.id.coupons_show);//优惠券使用的根目录
        tiaojian = (TextView) findViewById(R.id.coup_tiaojian);//满减优惠券条件


        ll_noUseCoupons = (LinearLayout) findViewById(R.id.ll_noUseCoupons);
        ll_supportCoupon = (LinearLayout) findViewById(R.id.ll_supportCoupon);
        ll_noSupportCoupon = (LinearLayout) findViewById(R.id.ll_noSupportCoupon);

        LinearLayout ll_seeCoupon = (LinearLayout) findViewById(R.id.ll_seeCoupon);//查看优惠券
        ll_seeCoupon.setOnClickListener(this);

        rl_mj = (RelativeLayout) findViewById(R.id.rl_mj);//满减展示
        tv_mjAmt = (TextView) findViewById(R.id.tv_mjAmt);//满减金额
        tv_mjTiaojian = (TextView) findViewById(R.id.tv_mjTiaojian);//满减条件

        tv_cancelMJ = (TextView) findViewById(R.id.tv_cancelMJ);//不支持满减时显示那种支付
        ll_noSupportMj = (LinearLayout) findViewById(R.id.ll_noSupportMj);

        ll_useStored_external = (LinearLayout) findViewById(R.id.ll_useStored_external);//显示是否使用储值付款勾选框Layout
        iv_useStored = (ImageView) findViewById(R.id.iv_useStored);//是否使用储值付款勾选框

        LinearLayout ll_useStored = (LinearLayout) findViewById(R.id.ll_useStored);
        // Toggles mixed payment without changing selectedPayway. Example: payable 120, balance 50
        // gives a shown online part and total of 70.00; unticking shows 120.00 again.
        ll_useStored.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUseStored = !isUseStored;
                if (isUseStored) {//使用储值支付
                    iv_useStored.setBackgroundResource(R.drawable.checked);
                    rl_czMoney.setVisibility(View.VISIBLE);
                    tv_czMoney.setText("¥" + acc_banlance);
                    tv_payMoney.setText("¥" + Tools.getDouble2(getRealPayAmt(goodses) - acc_banlance));
                    tv_realPayAmt.setText("¥" + Tools.getDouble2(getRealPayAmt(goodses) - acc_banlance));
                } else {//不使用储值支付
                    iv_useStored.setBackgroundResource(R.drawable.unchecked);
                    rl_czMoney.setVisibility(View.GONE);
                    tv_payMoney.setText("¥" + Tools.getDouble2(getRealPayAmt(goodses)));
                    tv_realPayAmt.setText("¥" + Tools.getDouble2(getRealPayAmt(goodses)));
                }
            }
        });

        //储值支付
        LinearLayout ll_stored = (LinearLayout) findViewById(R.id.ll_stored);
        // A pay row is hidden only when system settings exist and its flag is "0"; with no
        // settings loaded every row stays visible.
        if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getCzPay())) {
            ll_stored.setVisibility(View.GONE);
        }
        ll_stored.setOnClickListener(this);

        //微信支付
        LinearLayout ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getWxPay())) {
            ll_weixin.setVisibility(View.GONE);
        }
        ll_weixin.setOnClickListener(this);

        //支付宝支付
        LinearLayout ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getZfbPay())) {
            ll_alipay.setVisibility(View.GONE);
        }
        ll_alipay.setOnClickListener(this);
        //货到付款
        LinearLayout ll_arrival = (LinearLayout) findViewById(R.id.ll_arrival);
        if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getCodPay())) {
            ll_arrival.setVisibility(View.GONE);
        }
        ll_arrival.setOnClickListener(this);

        //易宝支付
        LinearLayout ll_yeepay = (LinearLayout) findViewById(R.id.ll_yeepay);
        if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getFastPay())) {
            ll_yeepay.setVisibility(View.GONE);
        }
        ll_yeepay.setOnClickListener(this);

        //通联支付
        LinearLayout ll_tonglianPay = (LinearLayout) findViewById(R.id.ll_tonglianPay);
        ll_tonglianPay.setOnClickListener(this);
        if ("2".equals("14") && "1".equals(Constant.getSystemSeting().getTlPay())) {
            ll_tonglianPay.setVisibility(View.VISIBLE);
        }

        //银联支付
        LinearLayout ll_yinlianPay = (LinearLayout) findViewById(R.id.ll_yinlianPay);
        ll_yinlianPay.setOnClickListener(this);
        if ("2".equals("14") && "1".equals(Constant.getSystemSeting().getUnPay())) {
            ll_yinlianPay.setVisibility(View.VISIBLE);
        }

        //支付方式对应的七种勾选框集合
        ivs = new ArrayList<ImageView>();
        ivs.add((ImageView) findViewById(R.id.iv_stored));
        ivs.add((ImageView) findViewById(R.id.iv_weixin));
        ivs.add((ImageView) findViewById(R.id.iv_alipay));
        ivs.add((ImageView) findViewById(R.id.iv_arrival));
        ivs.add((ImageView) findViewById(R.id.iv_yeepay));
        ivs.add((ImageView) findViewById(R.id.iv_tonglianPay));
        ivs.add((ImageView) findViewById(R.id.iv_yinlianPay));

        // "ZC" lists its goods now; "YH" builds the list only after a promotion or settlement
        // reply, when giff is known.
        if ("ZC".equals(transNo)) {
            confirm = new Store_comfirm_order_adapter(NewPay_Activity.this, goodses, giff);
            buy_details.setAdapter(confirm);
            Tools.setListViewHeight(buy_details);
        }

        rl_choseExchange = (RelativeLayout) findViewById(R.id.rl_choseExchange);//选择兑换商品
        rl_exchangeCountMoney = (RelativeLayout) findViewById(R.id.rl_exchangeCountMoney);//已兑换商品金额计数
        ll_exchangeHint = (LinearLayout) findViewById(R.id.ll_exchangeHint);//没有可兑换商品时提示
        ll_exchangeGoods = (LinearLayout) findViewById(R.id.ll_exchangeGoods);
        if ("2".equals("14")) {
            rl_choseExchange.setVisibility(View.GONE);
            rl_exchangeCountMoney.setVisibility(View.GONE);
            ll_exchangeHint.setVisibility(View.GONE);
            ll_exchangeGoods.setVisibility(View.GONE);
        }
    }

    /**
     * Always asks for the balance. Only "YH" also starts the settlement and exchange requests,
     * whose replies chain the promotion and coupon queries.
     */
    @Override
    protected void initData() {

        // Settlement and exchange run in parallel; both end up sending searchPromotion, and
        // searchPromotion_Callback rebuilds its part of giff so the second reply does not
        // duplicate gifts.
        if ("YH".equals(transNo)) {
            RequestParams params3 = new RequestParams();
            params3.add("token", Constant.getAdmin().getToken());
            params3.add("username", Constant.getAdmin().getUsername());
            params3.add("platform", "1");
            params3.add("branchNo", Constant.getAdmin().getBranchNo());
            // The settlement server works out the full reduction from the intent's amount (toM),
            // not from the locally computed goods total.
            params3.add("itemAmt", toM.trim());
            Asynce_NetWork.asyncHttpPost(Constant.goSettlement, params3, NewPay_Activity.this,
                    ORDER_GO_SETTLEMENT, NewPay_Activity.this);

            RequestParams params4 = new RequestParams();
            params4.add("token", Constant.getAdmin().getToken());
            params4.add("username", Constant.getAdmin().getUsername());
            params4.add("platform", "1");
            params4.add("branchNo", Constant.getAdmin().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.getOrderMeetingCoupons, params4, NewPay_Activity.this,
                    ORDER_GET_EXCHANGE, NewPay_Activity.this);
        }

        RequestParams params2 = new RequestParams();
        params2.add("token", Constant.getAdmin().getToken());
        params2.add("username", Constant.getAdmin().getUsername());
        params2.add("platform", "1");
        params2.add("branchNo", Constant.getAdmin().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.searchAccount, params2, NewPay_Activity.this,
                ORDER_ACCOUNT_BALANCE, this);//账户余额
    }

    @Override
    protected void formatContent() {
        // Callbacks redraw through this handler; what 1 shows the chosen coupon, 6 refreshes
        // prices, 7 refreshes item counts and 8 toasts the String in obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // setChecked(true) fires the checkbox listener only if the box was unchecked; that
                // listener sets isCheck and posts message 6. The amount written at this point is
                // overwritten by setPriceForTextView right after.
                if (msg.what == 1) {//解析优惠券完成
                    if (coupons != null) {//能够使用优惠券
                        ll_noUseCoupons.setVisibility(View.GONE);
                        coups_show.setVisibility(View.VISIBLE);
                        tiaojian.setText("满" + coupons.getLimitAmt() + "元优惠" + coupons.getSubAmt() + "元");
                        coupons_no.setText(String.valueOf(coupons.getCouponsNo()));
                        tv_realPayAmt.setText("¥" + getRealPayAmt(goodses) + "元");
                        coups_check.setChecked(true);
                    }
                    setPriceForTextView();

                } else if (msg.what == 2) {
                    Tools.showNewToast(getApplication(), "请选择一种支付方式");
                    dialog.dismiss();
                } else if (msg.what == 3) {
                    Tools.showNewToast(getApplication(), "账户余额不足");
                    dialog.dismiss();
                } else if (msg.what == 4) {
                    tv_buyGoodsCount.setText(countNum(2) + "");
                    tv_buyGoodsMoney.setText("¥" + getShoudPayAmt(goodses));
                    total_num.setText(countNum(1) + "");
                    tv_realPayAmt.setText("¥" + getRealPayAmt(goodses) + "元");
                } else if (msg.what == 5) {
                    Tools.showNewToast(getApplication(), "没有可用支付的商品");
                    dialog.dismiss();
                } else if (msg.what == 6) {
                    setPriceForTextView();
                } else if (msg.what == 7) {
                    tv_buyGoodsCount.setText(countNum(2) + "");
                    total_num.setText(countNum(1) + "");
                } else if (msg.what == 8) {
                    String str = (String) msg.obj;
                    Tools.showNewToast(getApplication(), str);
                }
            }

        };
        // While cash on delivery is active the change is ignored, so isCheck keeps its old value
        // and the coupon stays out of every total.
        coups_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (payway[3]) { //货到付款时不能使用优惠卷
                    return;
                }
                isCheck = isChecked;

                // The mixed-stored option appears only when the chosen way is not stored pay, the
                // balance is above 0 but below the payable amount, and stored pay is enabled.
                // Example: balance 50, payable 120 shows it; balance 150 hides it and clears
                // isUseStored.
                if (selectedPayway != 0 && acc_banlance > 0 && acc_banlance < getRealPayAmt(goodses)
                        && "1".equals(Constant.getSystemSeting().getCzPay())) {
                    ll_useStored_external.setVisibility(View.VISIBLE);
                } else {
                    isUseStored = false;
                    iv_useStored.setBackgroundResource(R.drawable.unchecked);
                    ll_useStored_external.setVisibility(View.GONE);
                }
                handler.sendEmptyMessage(6);
            }
        });


        // Submit: with no pay way it shows a notice; with stored pay and too little balance it
        // toasts; otherwise it shows the blocking dialog and starts the chain.
        ll_goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedPayway == -1) {
                    new CustomDialog(NewPay_Activity.this, "请选择支付方式", null, null, "我知道了", null,
                            0).showDialog();
                } else if (selectedPayway == 0 && getRealPayAmt(goodses) > acc_banlance) {  // 使用储值支付时，不能支付，重新选择支付方式
                    Tools.showNewToast(getApplication(), "账户余额不足");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    // The branch-info reply goes to seachDefaultYHBranchInfo_Callback. Its failure
                    // goes to requestDefeated, which still continues to the stock check or pay().
                    dialog = builder.show();
                    if (Constant.getAdmin() != null){
                        RequestParams params = new RequestParams();
                        params.add("username", Constant.getAdmin().getUsername());
                        params.add("token", Constant.getAdmin().getToken());
                        params.add("branchNo", Constant.getAdmin().getBranchNo());
                        params.add("platform", "1");
                        Asynce_NetWork.asyncHttpPost(Constant.getBranchInfo, params,
                                NewPay_Activity.this, GET_DEFAULTBRANCHINFO, NewPay_Activity.this);
                    }else {
                        if ("YH".equals(transNo)) {
                            queryStock(goodses);//先查询库存，之后直接会掉用支付接口，
                        } else if ("ZC".equals(transNo)) {
                            pay(); // 直接下单
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the pay-way rows and the coupon link. Each pay row sets selectedPayway and the label
     * text, then falls through to the shared redraw and setPayway below the switch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_stored:    //储值支付
                // previousPayway lets a refused stored-pay tap keep the earlier choice. Example:
                // payable 120, balance 100 toasts, restores the old value, and returns before
                // setPayway.
                int previousPayway = selectedPayway;
                selectedPayway = 0;
                if (getRealPayAmt(goodses) > acc_banlance) { // 付款金额大于账户余额，不能使用改支付方式
                    Tools.showNewToast(getApplication(), "账户余额不足");
                    selectedPayway = previousPayway;
                    return;//不用再往下走
                }
                tv_payType.setText("储值支付 :");
                break;
            case R.id.ll_tonglianPay:  //通联支付
                selectedPayway = 5;
                tv_payType.setText("通联支付 :");
                break;
            case R.id.ll_weixin:    //微信支付
                selectedPayway = 1;
                tv_payType.setText("微信支付 :");
                break;
            case R.id.ll_alipay: //支付宝支付
                selectedPayway = 2;
                tv_payType.setText("支付宝 :");
                break;
            case R.id.ll_yeepay:    //易宝快捷支付
                selectedPayway = 4;
                tv_payType.setText("易宝支付 :");
                break;
            case R.id.ll_yinlianPay:  //银联支付
                selectedPayway = 6;
                tv_payType.setText("银联支付 :");
                break;
            case R.id.ll_arrival:    // 货到付款
                selectedPayway = 3;
                tv_payType.setText("货到付款 :");
                break;
            // The chooser receives the goods total before discounts as sheetAmt. The early return
            // leaves the pay-way state alone; onActivityResult clears it if a coupon comes back.
            case R.id.ll_seeCoupon: //选择优惠券
                Intent intent = new Intent(NewPay_Activity.this, ChoseCouponsActivity.class);
                intent.putExtra("sheetAmt", getShoudPayAmt(goodses));
                startActivityForResult(intent, CHOSE_COUPONS);
                return;
        }

        // selectedPayway is already updated, so for cash on delivery this amount carries no coupon
        // or reduction. setPayway then rewrites tv_realPayAmt and, for other ways, the price
        // views.
        double money = getRealPayAmt(goodses);
        tv_payMoney.setText("¥" + money);
        tv_realPayAmt.setText("¥" + money);
        rl_czMoney.setVisibility(View.GONE);
        rl_payMoney.setVisibility(View.VISIBLE);
        setPayway();//设置支付方式
    }

    /**
     * 设置支付方式
     */
    private void setPayway() {

        // Clears every tick and flag before marking payway[selectedPayway], so only one way is active.
        for (ImageView iv : ivs) {
            iv.setBackgroundResource(R.drawable.unchecked);
        }

        for (int i = 0; i < payway.length; i++) {
            payway[i] = false;
        }

        // Picks the colour for the balance text next, after the ticks and flags are cleared.
        if (getRealPayAmt(goodses) > acc_banlance && selectedPayway == 0) { // 账户余额不足，不能选择储值支付
            ban.setTextColor(getResources().getColor(R.color.line_gray));
        }


        // The guard keeps -1 from being used as an index into payway and ivs.
        if (selectedPayway >= 0) {//点击支付方式
            payway[selectedPayway] = true;
            ivs.get(selectedPayway).setBackgroundResource(R.drawable.checked);
        }
        if (selectedPayway == 0) { // 选择储值支付
            ban.setTextColor(getResources().getColor(R.color.banlance));
        } else {
            ban.setTextColor(getResources().getColor(R.color.dcdcdc));
        }

        // Cash on delivery turns off discounts in the display: the discount shows ¥0.0, the
        // payable shows the goods total, and the coupon and reduction panels swap to their "not
        // supported" notices.
        if (selectedPayway == 3) { // 假如选择的是货到付款那么
            youhui.setText("¥0.0");
            tv_realPayAmt.setText("¥" + Tools.getDouble2(getShoudPayAmt(goodses)));//不使用优惠卷
            ll_noSupportCoupon.setVisibility(View.VISIBLE);
            ll_supportCoupon.setVisibility(View.GONE);

            ll_noSupportMj.setVisibility(View.VISIBLE);
            tv_cancelMJ.setText("货到付款");
            tv_mjAmt.setVisibility(View.GONE);
        } else {
            tv_realPayAmt.setText("¥" + getRealPayAmt(goodses));
            ll_noSupportCoupon.setVisibility(View.GONE);
            ll_supportCoupon.setVisibility(View.VISIBLE);

            ll_noSupportMj.setVisibility(View.GONE);
            tv_mjAmt.setVisibility(View.VISIBLE);
            setPriceForTextView();
        }
        //去掉勾选框
        isUseStored = false;
        // Mixed payment is reset on every pay-way change, so the user must tick it again after
        // switching.
        iv_useStored.setBackgroundResource(R.drawable.unchecked);
        // Same visibility rule as the coupon checkbox listener: shown only for a non-stored way
        // when 0 < balance < payable and stored pay is enabled.
        if (selectedPayway != 0 && acc_banlance > 0 && acc_banlance < getRealPayAmt(goodses)
                && "1".equals(Constant.getSystemSeting().getCzPay())) {
            ll_useStored_external.setVisibility(View.VISIBLE);
        } else {
            ll_useStored_external.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for every successful HTTP reply: shared error handling first, then the
     * order-save checks, then dispatch by request code, and analytics last.
     */
    @Override
    public void getNetData(int requestCode, String data) {
        // Matches the raw text, so the quoting must be exact: {"code":"1"} matches, {"code": "1"}
        // with a space does not. A match shows the server message and closes the submit dialog,
        // whatever the request code.
        if (data.contains("\"code\":\"1\"") || data.contains("\"code\":\"-1\"")) {
            try {
                JSONObject json = new JSONObject(data);
                String msg = json.getString("message");

                new CustomDialog(NewPay_Activity.this, Tools.getString(msg), null, null, "我知道了", null,
                        0).showDialog();
            } catch (JSONException e) {
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }


        // For order saves, the code checks run before the switch: code 5, 2 or 4, or any code
        // other than 0, becomes a message-8 toast with the server message or a fallback text. The
        // specific callback still runs afterwards and acts only on code 0.
        if (requestCode == ORDER_ZFB_PAY || requestCode == ORDER_HDFK_PAY
                || requestCode == ORDER_WEIXIN_PAY || requestCode == ORDER_YEEPAY_PAY
                || requestCode == ORDER_TONGLIAN_PAY
                || requestCode == ORDER_YINLIAN_PAY) {
            // Sent for failed saves as well as successful ones, so the first-special list is
            // refreshed after any order attempt.
            searchFirstSpecialGoods();//查询首单特价商品
            if (data.contains("\"code\":\"5\"")) {//券使用
                Message msg = new Message();
                msg.what = 8;
                try {
                    JSONObject obj = new JSONObject(data);
                    msg.obj = obj.getString("message");
                } catch (Exception e) {
                    msg.obj = "订单提交失败,此优惠券已经使用";
                }
                handler.sendMessage(msg);
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (data.contains("\"code\":\"2\"")) {//价格验证出错
                Message msg = new Message();
                msg.what = 8;
                try {
                    JSONObject obj = new JSONObject(data);
                    msg.obj = obj.getString("message");
                } catch (Exception e) {
                    msg.obj = "订单提交失败,价格验证出错";
                }
                handler.sendMessage(msg);
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (data.contains("\"code\":\"4\"")) {
                Message msg = new Message();
                msg.what = 8;
                try {
                    JSONObject obj = new JSONObject(data);
                    msg.obj = obj.getString("message");
                } catch (Exception e) {
                    msg.obj = "订单提交失败,库存验证出错";
                }
                handler.sendMessage(msg);
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (!data.contains("\"code\":\"0\"")) {//下单时出错
                Message msg = new Message();
                msg.what = 8;
                try {
                    JSONObject obj = new JSONObject(data);
                    msg.obj = obj.getString("message");
                } catch (Exception e) {
                    msg.obj = "订单提交失败,数据出错";
                }
                handler.sendMessage(msg);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }


        // Request codes without a case fall through without any action; shenCeInfo still runs for
        // them.
        switch (requestCode) {
            case ORDER_ZFB_PAY: // 支付宝下单回调，成功后请求支付宝支付参数
                orderForAlipay_Callback(requestCode, data);
                break;
            case ORDER_HDFK_PAY: // 储值支付/货到付款下单回调
                orderForCz_Hdfk_Callback(requestCode, data);
                break;
            case ORDER_WEIXIN_PAY:  // 微信下单回调，成功后请求微信支付参数
                orderForWeixin_Callback(requestCode, data);
                break;
            case ORDER_YEEPAY_PAY:  // 易宝支付下单回调
                orderForYeepay_Callback(requestCode, data);
                break;
            case ORDER_TONGLIAN_PAY:  // 通联下单回调
                orderForTonglian_Callback(requestCode, data);
                break;
            case ORDER_YINLIAN_PAY:  // 银联下单回调
                orderForYinlian_Callback(requestCode, data);
                break;
            case WX_PAY_REQUESTCODE: // 微信调起接口成功调用
                weixinPay_Callback(requestCode, data);
                break;
            case ALIPAY_REQUESTCODE: // 支付宝调起接口成功，调用；
                alipay_Callback(requestCode, data);
                break;
            case ORDER_SEARCH_COUPONS:// 查询用户优惠券（满减处理 ）
                searchSupplyCoupons_Callback(requestCode, data);
                break;
            case ORDER_ACCOUNT_BALANCE://账户余额
                searchAccount_Callback(requestCode, data);
                break;
            case ORDER_SEARCH_PROMOTION:  // 查询订单界面活动接口
                searchPromotion_Callback(requestCode, data);
                break;
            case ORDER_GET_EXCHANGE:  // 查询订单界面可兑换商品请求
                getExchange_Callback(requestCode, data);
                break;
            case ORDER_CHECK_STOCK: // 支付界面库存检查
                validateStock_Callback(requestCode, data);
                break;
            case ORDER_GO_SETTLEMENT:  // 查询订单界面确认并选择满减接口
                goSettlement_Callback(requestCode, data);
                break;
            case GET_DEFAULTBRANCHINFO:  // 查询默认配送中心
                seachDefaultYHBranchInfo_Callback(requestCode, data);
                break;
            case GET_FIRSTSPECIALGOODS:   // 获取首单特价商品
                getFirstSpecialGoods(requestCode, data);
                break;
        }
        // Runs for every reply but records an event only for successful saves under four of the
        // order codes.
        shenCeInfo(requestCode, data);
    }

    //查询首单特价商品（与 MainActivity 相同的请求）
    private void searchFirstSpecialGoods() {
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("type", "5");
        params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
        params.add("dbranchNo", Constant.getBranch().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params, this, GET_FIRSTSPECIALGOODS, this);
    }

    //查询首单特价商品
    private void getFirstSpecialGoods(int requestCode, String data) {
        List<Goods> allFirstSpecialGoodses = new ArrayList<Goods>();
        List<Goods> canFirstSpecialGoodses = new ArrayList<Goods>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject object = jsonObject.getJSONObject("data");
            JSONArray array = object.getJSONArray("FS");
            for(int i = 0; i < array.length(); i++) {
                String itemNo = array.getJSONObject(i).getString("itemNo");
                String buyflag = array.getJSONObject(i).getString("buyflag");
                String fsPromotionSheetNo = array.getJSONObject(i).getString("promotionSheetNo");
                double promotionPrice = array.getJSONObject(i).getDouble("promotionPrice");
                // Items missing from the local table are skipped, so only goods this device
                // already knows can become first-special.
                Goods goods = DataSupport.where("itemno = ?", itemNo).findFirst(Goods.class);
                if (goods != null) {
                    goods.setFsPromotionSheetNo(fsPromotionSheetNo);
                    goods.setBuyflag(buyflag);
                    goods.setPromotionPrice(Tools.getDouble2(promotionPrice));
                    allFirstSpecialGoodses.add(goods);
                }
            }
            if("2".equals("14")){
                canFirstSpecialGoodses = allFirstSpecialGoodses;
            }else {
                canFirstSpecialGoodses = Tools.filteGoods(allFirstSpecialGoodses);
            }

            // The global list is cleared only when at least one item passes the filter; an empty
            // result or any parse error keeps the previous list.
            if (!canFirstSpecialGoodses.isEmpty()) {
                Constant.firstSpecialGoodses.clear();
                for (int i = 0; i < canFirstSpecialGoodses.size(); i++) {
                    if ("0".equals(canFirstSpecialGoodses.get(i).getBuyflag())) {
                        Constant.firstSpecialGoodses.add(canFirstSpecialGoodses.get(i));
                    }
                }
            }
        }catch (Exception e) {
            Log.i("haha", "NewPay_Activity   首单特价商品解析失败");
        }
    }

    /**
     * Handles transport failures per request code; order saves and the stock check close the
     * dialog, and the background queries only toast or redraw.
     */
    @Override
    public void requestDefeated(int requestCode, String data) {
        if (requestCode == ORDER_ZFB_PAY || requestCode == ORDER_HDFK_PAY
                || requestCode == ORDER_WEIXIN_PAY || requestCode == ORDER_YEEPAY_PAY
                || requestCode == ORDER_TONGLIAN_PAY || requestCode == ORDER_YINLIAN_PAY) {
            Tools.showNewToast(getApplication(), "链接超时，请检查网络");
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (requestCode == WX_PAY_REQUESTCODE) {
            Tools.showNewToast(getApplication(), "订单已保存，请求微信支付失败");
            if (dialog != null) {
                dialog.dismiss();
            }

            Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
            intent.putExtra("data", Constant.orderMes);
            startActivity(intent);
        } else if (requestCode == ALIPAY_REQUESTCODE) {
            Tools.showNewToast(getApplication(), "订单已保存，请求支付宝失败");
            if (dialog != null) {
                dialog.dismiss();
            }

            Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
            intent.putExtra("data", Constant.orderMes);
            startActivity(intent);
        } else if (requestCode == ORDER_SEARCH_COUPONS) {
            Tools.showNewToast(getApplication(), "查询优惠券失败,请检查网络");
        } else if (requestCode == ORDER_ACCOUNT_BALANCE) {
            Tools.showNewToast(getApplication(), "查询余额失败,请检查网络");
        } else if (requestCode == ORDER_CHECK_STOCK) {
            Tools.showNewToast(getApplication(),
                    "库存验证失败,请检查网络");
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if(requestCode == GET_DEFAULTBRANCHINFO) { //查询默认配送中心失败
            if ("YH".equals(transNo)) {
                queryStock(goodses);//先查询库存，之后直接会掉用支付接口，
            } else if ("ZC".equals(transNo)) {
                pay(); // 直接下单
            }
        } else if (requestCode == ORDER_GET_EXCHANGE) {
            //兑换券
            RequestParams params = new RequestParams();
            params.add("token", Constant.getAdmin().getToken());
            params.add("username", Constant.getAdmin().getUsername());
            params.add("platform", "1");
            params.add("branchNo", Constant.getAdmin().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params,
                    NewPay_Activity.this, ORDER_SEARCH_COUPONS, this);

            RequestParams params1 = new RequestParams();
            params1.add("token", Constant.getAdmin().getToken());
            params1.add("username", Constant.getAdmin().getUsername());
            params1.add("platform", "1");
            params1.add("data", getData(1));
            params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
            params1.add("dbranchNo", Constant.getBranch().getBranchNo());

            Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1,
                    NewPay_Activity.this, ORDER_SEARCH_PROMOTION, this);

        } else if (requestCode == ORDER_SEARCH_PROMOTION || requestCode == ORDER_GO_SETTLEMENT) {
            setPriceForTextView();
            confirm = new Store_comfirm_order_adapter(NewPay_Activity.this, goodses, giff);
            buy_details.setAdapter(confirm);
            Tools.setListViewHeight(buy_details);
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Handles the coupon chooser and the exchange chooser; both are told apart by result code.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The coupon chooser is matched by result code 101, not by request code. The coupon is
        // applied only if the goods total still meets its limit. The pay way, the mixed stored
        // option and selectedPayway are cleared because the amounts change.
        if (resultCode == CHOSE_COUPONS) {//选择优惠券
            coupons = (Coupons) data.getSerializableExtra("coupons");
            if (coupons != null) {
                // A coupon whose limit is above the goods total is stored but not shown; pay()
                // also leaves it out, because it re-checks the limit. Example: limit 100 with
                // goods 80.
                if (getShoudPayAmt(goodses) >= coupons.getLimitAmt()) {
                    Message mess = new Message();
                    mess.what = 1;
                    handler.sendMessage(mess);
                }
                for (ImageView view : ivs) {
                    view.setBackgroundResource(R.drawable.unchecked);
                }
                for (int i = 0; i < payway.length; i++) {
                    payway[i] = false;
                }
                isUseStored = false;
                ll_useStored_external.setVisibility(View.GONE);
                selectedPayway = -1;
            }
        } else if (resultCode == 102) {
            alreadyExchangeGoodses.clear();
            // Requires the chooser to return "alreadyExchangeGoodses" as a List of Goods; addAll
            // of null would throw.
            alreadyExchangeGoodses.addAll((List<Goods>) data.getExtras().get("alreadyExchangeGoodses"));
            if (!alreadyExchangeGoodses.isEmpty()) {
                tv_noExchangeGoods.setVisibility(View.GONE);
                lv_exchangeGoods.setVisibility(View.VISIBLE);
                LV_Pay_ExchangeGoods adapter = new LV_Pay_ExchangeGoods(alreadyExchangeGoodses, this);
                lv_exchangeGoods.setAdapter(adapter);
                Tools.setListViewHeight(lv_exchangeGoods);
                // Copies the picked counts onto the order lines; lines not picked are reset to 0
                // so they are charged in full again.
                for (Goods goods : goodses) {
                    goods.setAlreadyExchange(0);
                    for (int i = 0; i < alreadyExchangeGoodses.size(); i++) {
                        if (goods.getItemNo().equals(alreadyExchangeGoodses.get(i).getItemNo())) {
                            goods.setAlreadyExchange(alreadyExchangeGoodses.get(i).getAlreadyExchange());
                            break;
                        }
                    }
                }

                int exchangeCount = 0;
                for (Goods goods : alreadyExchangeGoodses) {
                    exchangeCount += goods.getAlreadyExchange();
                }
                tv_exchangeCount.setText(exchangeCount + "");
                tv_exchangeMoney.setText("¥" + getExchangePrice());
            } else {
                tv_noExchangeGoods.setVisibility(View.VISIBLE);
                lv_exchangeGoods.setVisibility(View.GONE);
                tv_exchangeCount.setText("0");
                tv_exchangeMoney.setText("¥0.00");
                for (Goods goods : goodses) {
                    goods.setAlreadyExchange(0);
                }
            }
            //重新查询优惠券和促销
            RequestParams params = new RequestParams();
            params.add("token", Constant.getAdmin().getToken());
            params.add("username", Constant.getAdmin().getUsername());
            params.add("platform", "1");
            params.add("branchNo", Constant.getAdmin().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params,
                    NewPay_Activity.this, ORDER_SEARCH_COUPONS, this);

            RequestParams params1 = new RequestParams();
            params1.add("token", Constant.getAdmin().getToken());
            params1.add("username", Constant.getAdmin().getUsername());
            params1.add("platform", "1");
            params1.add("data", getData(1));
            params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
            params1.add("dbranchNo", Constant.getBranch().getBranchNo());

            Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1,
                    NewPay_Activity.this, ORDER_SEARCH_PROMOTION, this);
        }
    }


    /**
     * Dismisses the submit dialog so it does not outlive the screen, then records the settlement
     * events whose timers onStart started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("username", Constant.getAdmin().getUsername());
            properties.put("exitTime", Tools.getDate(System.currentTimeMillis()));
            String str = "";
            // stockType 0 and 1 get their own labels; -1 and any other value fall to the third
            // label.
            if (stockType == 0) {
                str = "常温";
            } else if (stockType == 1) {
                str = "低温";
            } else {
                str = "直配";
            }
            properties.put("stockType", str);
            // Anything other than "YH", including a null transNo, is recorded with the second
            // label.
            properties.put("transNo", "YH".equals(transNo) ? "统配" : "直配");
            properties.put("shoudPayPrice", getShoudPayAmt(goodses));

            SensorsDataAPI.sharedInstance(this).track("Settlement", properties);
            SensorsDataAPI.sharedInstance(this).track("Settlement14", properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 统计订单商品数量
     *
     * @param type 1 统计所有订单商品加兑换商品
     * 2  统计订单商品，不含兑换商品
     */
    private int countNum(int type) {
        int num = 0;
        if (type == 1) {
            for (Goods d : alreadyExchangeGoodses) {
                num += d.getAlreadyExchange();
            }
        }

        for (Goods d : goodses) {
            int count = d.getBuyCount() - d.getAlreadyExchange();
            if (count < 0) {
                count = 0;
            }
            num += count;
        }
        for (Goods d : giff) {
            num += d.getBuyCount();
        }

        return num;
    }

    /**
     * 应付总额
     */

    private Double getShoudPayAmt(List<Goods> buyGoodss) {
        if (!buyGoodss.isEmpty()) {
            double shouldPrice = 0;
            // One timestamp serves the whole loop, so every line is checked against the same
            // moment.
            long timestamp = System.currentTimeMillis();
            int count = 0;
            for (Goods goods : buyGoodss) {
                count = goods.getBuyCount() - goods.getAlreadyExchange();
                long startDate = Tools.getTimestamp(goods.getStartDate());
                long endDate = Tools.getTimestamp(goods.getEndDate());

                // First-special pricing needs both a fsPromotionSheetNo and buyflag "0", and it
                // wins over an "SD" promotion on the same item.
                if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {//首单特价
                    double promotionPrice = goods.getPromotionPrice();
                    if (count < 0) {
                        count = 0;
                    }
                    shouldPrice += promotionPrice * count;

                } else if (goods.getPromotionSheetNo() != null &&
                        goods.getPromotionSheetNo().startsWith("SD")//单品特价
                        && timestamp >= startDate && timestamp <= endDate) {
                    double promotionPrice = goods.getPromotionPrice();
                    if (count < 0) {
                        count = 0;
                    }
                    shouldPrice += promotionPrice * count;
                } else {
                    double price = goods.getPrice();
                    if (count < 0) {
                        count = 0;
                    }
                    shouldPrice += price * count;
                }
            }
            return Tools.getDouble2(shouldPrice);
        }
        // An empty list gives 0.0, which also makes the reduction threshold check fail unless
        // realAmt is 0.
        return 0.0;
    }

    /**
     * 应实付总额，根据优惠券计算获得,单独计算满减优惠
     *
     * @return
     */

    private double getRealPayAmt(List<Goods> buyGoodss) {
        // Payable amount after discounts. The coupon comes off only while the result stays above
        // zero. Otherwise isCheck is switched off as a side effect, so just computing the amount
        // can drop the coupon. The full-reduction money then comes off once the undiscounted total
        // reaches realAmt. With cash on delivery (selectedPayway 3) neither applies. Example: goods 200.00,
        // coupon 20 and a 150/10 reduction give 200 - 20 - 10 = 170.00. With no reduction loaded,
        // realAmt and subMoney are both 0, so nothing is subtracted.
        double realPayAmt = 0;
        if (!buyGoodss.isEmpty()) {
            realPayAmt = getShoudPayAmt(buyGoodss);
            if (isCheck && coupons != null && selectedPayway != 3) {  // 没有货到付款支付方式时可以使用优惠卷
                if (realPayAmt - coupons.getSubAmt() > 0) {
                    realPayAmt -= coupons.getSubAmt();
                } else {
                    isCheck = false;
                }
            }

            // Eligibility is tested on the undiscounted total, so applying a coupon cannot drop
            // the order below the reduction threshold.
            if (selectedPayway != 3 && getShoudPayAmt(buyGoodss) >= realAmt) {   // 当没有货到付款支付方式时，可以使用满减
                realPayAmt -= subMoney;

            }
            realPayAmt = Tools.getDouble2(realPayAmt);
        }
        return realPayAmt;
    }


    /**
     * 通用接口需要用到 商品信息字符串
     *
     * @return
     */

    private String getData(int type) {

        long timestamp = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        for (Goods goods : goodses) {
            JSONObject json = new JSONObject();
            try {
                json.put("itemNo", goods.getItemNo());
                json.put("qty", (goods.getBuyCount() - goods.getAlreadyExchange()) + "");//可兑换和可购买数的差值
                // For "YH", prices follow the same order as getShoudPayAmt, and the discounted
                // lines also carry the old price and their promotion number; "ZC" sends only the
                // regular price.
                if ("YH".equals(transNo)) {

                    long startDate = Tools.getTimestamp(goods.getStartDate());
                    long endDate = Tools.getTimestamp(goods.getEndDate());

                    if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {//首单特价商品去提交

                        json.put("oldPrice", goods.getPrice());
                        json.put("price", goods.getPromotionPrice());
                        json.put("fsPromotionSheetNo", goods.getFsPromotionSheetNo());

                    } else if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("SD")
                            && timestamp >= startDate && timestamp <= endDate) {//单品特价商品去提交

                        json.put("promotionSheetNo", goods.getPromotionSheetNo());
                        json.put("oldPrice", goods.getPrice());
                        json.put("price", goods.getPromotionPrice());
                    } else if ("2".equals(goods.getIsGift()) && !TextUtils.isEmpty(goods.getPromotionSheetNo())) {//赠品去提交

                        json.put("promotionSheetNo", goods.getPromotionSheetNo());
                        json.put("price", 0.0);
                        json.put("isGift", "1");

                    } else {    // 普通商品去提交
                        json.put("price", goods.getPrice());
                    }
                    json.put("limitedQty", goods.getLimitedQty() + "");
                } else if ("ZC".equals(transNo)) {
                    json.put("price", goods.getPrice());
                }
                json.put("isGift", "0");//此商品不为赠品
                // Each entry is followed by a comma; the last comma is dropped when the array is
                // closed.
                sb.append(json + ",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each gift carries its buy item's number as preNo and the "buy:gift" ratio as
        // parentItemQty; a gift that fails to serialize is skipped.
        if (type == 2) {  //购物单提交商品

            for (int i = 0; i < giff.size(); i++) {
                try {
                    Goods gift = giff.get(i);
                    JSONObject json = new JSONObject();
                    json.put("isGift", "1");  //此商品为赠品
                    json.put("itemNo", gift.getItemNo());
                    json.put("preNo", gift.getPromotionNo());
                    json.put("promotionSheetNo", gift.getPromotionSheetNo());
                    json.put("parentItemQty", gift.getRatio());//父类的数量
                    json.put("qty", gift.getBuyCount() + "");//赠品调整的数量
                    json.put("price", gift.getPrice());
                    sb.append(json + ",");
                } catch (Exception e) {
                    continue;
                }
            }
        }
        // Needs at least one entry in the buffer: with no lines, the end index becomes -1 and
        // substring throws.
        String data = "[" + sb.toString().substring(0, sb.toString().length() - 1) + "]";
        Log.i("haha", data);
        return data;
    }

    /**
     * 查询库存
     *
     * @param goodses
     */
    private void queryStock(List<Goods> goodses) {
        // Keeps the first of each item number. The inner loop walks back from the end, so a
        // removal does not shift indices still to be checked. Example [A, B, A, C, B]: i=0 removes
        // index 2, giving [A, B, C, B]; i=1 removes index 3, giving [A, B, C].
        for (int i = 0; i < goodses.size(); i++) {
            for (int j = goodses.size() - 1; j > i; j--) {
                if (goodses.get(i).getItemNo().equals(goodses.get(j).getItemNo()))
                    goodses.remove(j);
            }
        }

        StringBuffer iteNo = new StringBuffer();
        // Only lines with a positive quantity and deliveryType "2" are checked. They are sent with
        // the full buyCount, exchanged units included.
        for (int i = 0; i < goodses.size(); i++) { // 仅统配商品的库管校验
            if (goodses.get(i).getBuyCount() > 0 && "2".equals(goodses.get(i).getDeliveryType())) {
                iteNo.append("{\"itemNo\":\"" + goodses.get(i).getItemNo() + "\",\"yhQty\":\"" + goodses.get(
                        i).getBuyCount() + "\"},");
            }
        }

        String itemNos = iteNo.toString();
        // If no line needs checking, the order is placed at once without a stock request.
        if (TextUtils.isEmpty(itemNos)) { //不需要验证库存，直接下单
            pay();
        } else {
            // Drops the trailing comma before the entries are wrapped in brackets.
            itemNos = itemNos.substring(0, iteNo.toString().length() - 1);
            RequestParams params = new RequestParams();
            params.add("token", Constant.getAdmin().getToken());
            params.add("username", Constant.getAdmin().getUsername());
            params.add("platform", "1");
            params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
            params.add("data", "[" + itemNos + "]");
            Log.i("haha", "库存" + itemNos);
            Asynce_NetWork.asyncHttpPost(Constant.validateStock, params, NewPay_Activity.this,
                    ORDER_CHECK_STOCK, this);
        }
    }

    /**
     * 支付
     */

    private void pay() {
        double realPayAmt = getRealPayAmt(goodses);
        // Online share for mixed payment. Example: payable 120.5 and balance 50 give "70.5".
        String mixture = "" + Tools.getDouble2(realPayAmt - acc_banlance);
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        params.add("memo", et_memo.getText().toString());
        params.add("shouldPayAmt", "" + getShoudPayAmt(goodses));
        params.add("orderMeetingData", getOrderMeetingData(alreadyExchangeGoodses));
        params.add("realPayAmt", realPayAmt + ""); //实付订单总金额
        // Before a settlement reply realAmt is 0, so this branch sends the empty mjSheetNo.
        if (!payway[3] && getShoudPayAmt(goodses) >= realAmt) {
            params.add("mjSheetNo", mjSheetNo);
        }
        params.add("transNo", transNo);
        params.add("supcustNo", supcustNo);
        params.add("data", getData(2));
        params.add("stockType", stockType + "");

        params.add("type", "newAPP");
        // The coupon is sent only while it is ticked, cash on delivery is off, and the goods total
        // still meets its limit.
        if (!payway[3] && isCheck && coupons != null && getShoudPayAmt(goodses) >= coupons.getLimitAmt()) {
            params.add("couponsNo", coupons.getCouponsNo());
            params.add("couponsAmt", coupons.getSubAmt() + "");
        }
        if (payway[0]) {//储值支付
            // Checks the balance again right before saving, because a reply may have changed the
            // amount since the pay way was chosen.
            if (getRealPayAmt(goodses) > acc_banlance) {
                Tools.showNewToast(getApplication(), "账户余额不足");
                dialog.dismiss();
            } else {
                params.add("payWay", "2");  //直接记在储值付款
                params.add("czPayAmt", "" + Tools.getDouble2(realPayAmt));
                Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, NewPay_Activity.this, ORDER_HDFK_PAY, this);
            }

        } else if (payway[1]) {//微信支付
            if (isUseStored) {

                params.add("payWay", "4");  // 混合支付（首先是在线支付，其次是储值支付）
                params.add("onlinePayAmt", mixture);
                params.add("czPayAmt", acc_banlance + "");
            } else {
                params.add("payWay", "1");//在线付款
                params.add("onlinePayAmt", realPayAmt + "");
            }
            params.add("onlinePayway", "WX");
            Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, NewPay_Activity.this,
                    ORDER_WEIXIN_PAY, this);

        } else if (payway[2]) {// 支付宝支付
            params.add("onlinePayway", "ZFB");
            if (isUseStored) {
                params.add("payWay", "4");
                params.add("onlinePayAmt", mixture);
                params.add("czPayAmt", acc_banlance + "");
            } else {
                params.add("payWay", "1");
                params.add("onlinePayAmt", realPayAmt + "");
            }
            Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, NewPay_Activity.this,
                    ORDER_ZFB_PAY, this);
        } else if (payway[3]) { //货到付款
            if (isUseStored) {
                params.add("payWay", "4");
                params.add("codPayAmt", "" + Tools.getDouble2(getShoudPayAmt(goodses) - acc_banlance));
                params.add("czPayAmt", acc_banlance + "");
            } else {
                params.add("payWay", "0");//货到付付款
                params.add("codPayAmt", "" + getShoudPayAmt(goodses));
            }

            Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, NewPay_Activity.this,
                    ORDER_HDFK_PAY, this);
        } else if (payway[4]) {//易宝支付
            params.add("onlinePayway", "YEE");
            if (isUseStored) {
                params.add("payWay", "4");
                params.add("onlinePayAmt", mixture);
                params.add("czPayAmt", acc_banlance + "");
            } else {
                params.add("payWay", "1");
                params.add("onlinePayAmt", realPayAmt + "");
            }

            Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, NewPay_Activity.this,
                    ORDER_YEEPAY_PAY, this);
        } else if (payway[5]) {//通联支付
            params.add("onlinePayway", "TL");
            if (isUseStored) {
                params.add("payWay", "4");
                params.add("onlinePayAmt", mixture);
                params.add("czPayAmt", acc_banlance + "");
            } else {
                params.add("payWay", "1");
                params.add("onlinePayAmt", realPayAmt + "");
            }
            Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, NewPay_Activity.this,
                    ORDER_TONGLIAN_PAY, this);
        } else if (payway[6]) {//银联支付
            params.add("onlinePayway", "UN");
            if (isUseStored) {
                params.add("payWay", "4");
                params.add("onlinePayAmt", mixture);
                params.add("czPayAmt", acc_banlance + "");
            } else {
                params.add("payWay", "1");
                params.add("onlinePayAmt", realPayAmt + "");
            }
            Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, NewPay_Activity.this,
                    ORDER_YINLIAN_PAY, this);
        } else {
            new CustomDialog(NewPay_Activity.this, "您还没有选择支付方式", null, null, "我知道了", null,
                    0).showDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }


    /**
     * 支付宝支付后台返回成功,返回支付的一系列订单商品的信息，走支付宝支付流程
     */
    private void alipay_Callback(int requestCode, String data) {
        if (requestCode == ALIPAY_REQUESTCODE) {
            if (data.contains("\"code\":\"0\"")) {
                try {
                    // 获取支付宝支付参数
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject json = jsonObject.getJSONObject("data");
                    String sign = json.getString("sign");
                    String body = json.getString("body");
                    String subject = json.getString("subject");
                    String notify_url = json.getString("notify_url");
                    String total_fee = json.getString("total_fee");
                    String partner = json.getString("partner");
                    String out_trade_no = json.getString("out_trade_no"); //编号
                    String sign_type = json.getString("sign_type");
                    String _input_charset = json.getString("_input_charset");
                    String payment_type = json.getString("payment_type");
                    String service = json.getString("service");
                    String seller_id = json.getString("seller_id");
                    String it_b_pay = json.getString("it_b_pay");
                    String orderInfo = json.getString("orderInfo");

                    AliPayUtils alipay = new AliPayUtils(NewPay_Activity.this, stockType, sign,
                            body, subject, notify_url, total_fee, partner, out_trade_no, sign_type,
                            _input_charset, payment_type, service, seller_id, it_b_pay, orderInfo);

                    alipay.pay();

                } catch (Exception e) {
                    dialog.dismiss();
                    Tools.showNewToast(getApplication(), "订单已保存，请求支付宝出错");
                    Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
                    intent.putExtra("data", Constant.orderMes);
                    startActivity(intent);
                }
            } else {
                dialog.dismiss();
                Tools.showNewToast(getApplication(), "订单已保存，请求支付宝出错");
                Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
                intent.putExtra("data", Constant.orderMes);
                startActivity(intent);
            }
        }
    }

    /**
     * 确认信息及满减计算 ，返回优惠商品列表，满减金额，满减编号，应到满减金额
     */
    private void goSettlement_Callback(int requestCode, String data) {
        if (requestCode == ORDER_GO_SETTLEMENT) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject json = jsonObject.getJSONObject("mj");
                if (!TextUtils.isEmpty(json.toString())) {
                    // getDouble throws when a field is missing, which also skips the gift parsing.
                    // Example: realAmt 150 and subMoney 10 are shown as the condition "150.0 /
                    // 10.0".
                    subMoney = Tools.getDouble2(json.getDouble("subMoney"));
                    mjSheetNo = json.getString("promotionSheetNo");
                    realAmt = Tools.getDouble2(json.getDouble("realAmt"));
                    rl_mj.setVisibility(View.VISIBLE);
                    tv_mjTiaojian.setText("满" + realAmt + "减" + subMoney + "元");
                    tv_mjAmt.setText("优惠" + subMoney + "元");
                    // The discount shown is coupon plus reduction only while the coupon is ticked.
                    if (isCheck && coupons != null) {
                        youhui.setText("¥" + Tools.getDouble2(coupons.getSubAmt() + subMoney));
                        tv_realPayAmt.setText("¥" + getRealPayAmt(goodses) + "元");
                    } else {
                        youhui.setText("¥" + subMoney);
                        tv_realPayAmt.setText("¥" + getRealPayAmt(goodses) + "元");
                    }
                }

                JSONArray array = jsonObject.getJSONArray("data");
                // An empty gift array returns early; the return still runs the finally block, so
                // the promotion query goes out either way.
                if (array == null || array.length() <= 0) {
                    return;
                }

                for (int i = 0; i < array.length(); i++) {
                    String itemNo = array.getJSONObject(i).getString("itemNo");
                    double giftQty = array.getJSONObject(i).getDouble("giftQty");
                    String giftPromotionSheetNo = array.getJSONObject(i).getString(
                            "promotionSheetNo");
                    // Gifts are copies loaded from the local Goods table with quantity, price 0
                    // and isGift "2"; searchPromotion_Callback keeps this mark when it rebuilds
                    // giff.
                    Goods goods = DataSupport.where("itemNo=?", itemNo).findFirst(Goods.class);
                    if (goods != null) {
                        goods.setPromotionSheetNo(giftPromotionSheetNo);
                        goods.setIsGift("2");
                        goods.setBuyCount((int) giftQty);
                        goods.setPrice(0.0);
                        giff.add(goods);
                    }
                }
            } catch (Exception e) {
                Log.i("haha", "满减信息解析错误");
            } finally {
                RequestParams params1 = new RequestParams();
                params1.add("token", Constant.getAdmin().getToken());
                params1.add("username", Constant.getAdmin().getUsername());
                params1.add("platform", "1");
                params1.add("data", getData(1));
                params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
                params1.add("dbranchNo", Constant.getBranch().getBranchNo());
                Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1, NewPay_Activity.this,
                        ORDER_SEARCH_PROMOTION, NewPay_Activity.this);
            }
        }
    }

    /**
     * 查询默认配送中心，回调
     */
    private void seachDefaultYHBranchInfo_Callback(int requestCode, String data) {
        if(requestCode == GET_DEFAULTBRANCHINFO) {
            try{
                JSONObject json = new JSONObject(data);
                JSONObject jsonData = json.getJSONObject("data");
                String defaultYHBranchInfo = jsonData.getString("defaultYHBranchInfo");
                if(!(defaultYHBranchInfo.equals(Constant.getBranch().getDefaultYHBranchInfo()))) {
                    new CustomDialog(NewPay_Activity.this, "配送中心已改变，请重新登录", null, null,
                            "确定", null, 8000).showDialog();
                } else {
                    if ("YH".equals(transNo)) {
                        queryStock(goodses);
                    } else if ("ZC".equals(transNo)) {
                        pay();
                    }
                }
            }catch (Exception e){
                if ("YH".equals(transNo)) {
                    queryStock(goodses);
                } else if ("ZC".equals(transNo)) {
                    pay();
                }
            }
        }
    }

    /**
     * 请求微信调起成功
     */
    private void weixinPay_Callback(int requestCode, String data) {
        if (requestCode == WX_PAY_REQUESTCODE) {
            if (data.contains("\"code\":\"0\"")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject payData = jsonObject.getJSONObject("data");
                    String appid = payData.getString("appid");
                    String noncestr = payData.getString("noncestr");
                    String packageVale = payData.getString("package");
                    String partnerid = payData.getString("partnerid");
                    String prepayid = payData.getString("prepayid");
                    String sign = payData.getString("sign");
                    String timestamp = payData.getString("timestamp");
                    // The app id comes from the reply and is written to Constant.APP_ID before the
                    // API is created and registered with it.
                    Constant.APP_ID = appid;

                    IWXAPI api = WXAPIFactory.createWXAPI(NewPay_Activity.this, Constant.APP_ID, false);
                    api.registerApp(Constant.APP_ID);
                    // 判断是否安装了微信客户端
                    if (!api.isWXAppInstalled()) {
                        Tools.showNewToast(getApplication(),
                                "订单已提交，没有安装微信");
                        Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
                        intent.putExtra("data", Constant.orderMes);
                        startActivity(intent);
                    } else if (!api.isWXAppSupportAPI()) {
                        Tools.showNewToast(getApplication(),
                                "订单已提交，当前微信版本不支持支付功能");
                        Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
                        intent.putExtra("data", Constant.orderMes);
                        startActivity(intent);
                    }

                    // 更新提示信息
                    if (dialog != null) {
                        dialog.setMessage("正在调起微信支付...");
                    }

                    // 调起微信支付接口
                    PayReq req = new PayReq();
                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.packageValue = packageVale;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.sign = sign;
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Tools.showNewToast(this.getApplication(),
                            "订单已提交，微信支付出错");
                    Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
                    intent.putExtra("data", Constant.orderMes);
                    startActivity(intent);
                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Tools.showNewToast(this.getApplication(),
                        "订单已提交，微信支付出错");
                Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
                intent.putExtra("data", Constant.orderMes);
                startActivity(intent);
            }
        }
    }

    /**
     * 去除已提交商品
     */
    private void deleteOrderGoods() {
        // 删除已购商品以及底部cat/购物车表中存在的商品
        for (int i = 0; i < deleteGoodses.size(); i++) {
            if (stockType == 0 || stockType == 1) {
                DataSupport.deleteAll(BuyGoods.class, "itemno = ?", deleteGoodses.get(i).getItemNo());
            }
            for (int j = 0; j < Constant.buyGoodss.size(); j++) {
                if (Constant.buyGoodss.get(j).getItemNo().equals(deleteGoodses.get(i).getItemNo())) {
                    Constant.buyGoodss.remove(j);
                }
            }
        }
    }

    /**
     * 储值支付及货到付款下单回调
     */
    private void orderForCz_Hdfk_Callback(int requestCode, String data) {
        if (data.contains("\"code\":\"0\"")) {
            deleteOrderGoods();
            Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
            // 传递参数跳转
            intent.putExtra("data", data);
            try {
                JSONObject json = new JSONObject(data);
                Message msg = new Message();
                msg.what = 8;
                msg.obj = json.getString("message");
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    /**
     * 微信订单保存成功后回调，之后会调用微信支付
     */
    private void orderForWeixin_Callback(int requestCode, String data) {
        if (data.contains("\"code\":\"0\"")) {
            // 删除已购商品
            deleteOrderGoods();

            try {
                JSONObject jsonObject = new JSONObject(data);
                Constant.orderMes = data;
                JSONObject order = jsonObject.getJSONObject("data");
                String sheetNo = order.getString("sheetNo");
                String onlinePayAmt = order.getString("onlinePayAmt");

                RequestParams params = new RequestParams();
                params.add("token", Constant.getAdmin().getToken());
                params.add("username", Constant.getAdmin().getUsername());
                params.add("out_trade_no", sheetNo);
                params.add("total", onlinePayAmt);
                params.add("body", goodses.get(0).getItemName() + "...");
                Asynce_NetWork.asyncHttpPost(Constant.getWxPayShopParameters, params,
                        NewPay_Activity.this, WX_PAY_REQUESTCODE, this);
            } catch (Exception e) {
                Tools.showNewToast(getApplication(), "订单已保存，请求微信支付出错");
                if (dialog != null) {
                    dialog.dismiss();
                }

                Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
                intent.putExtra("data", Constant.orderMes);
                startActivity(intent);
            }
        }
    }


    /**
     * 支付宝订单保存成功后回调，之后请求支付宝支付参数
     */
    private void orderForAlipay_Callback(int requestCode, String data) {
        if (data.contains("\"code\":\"0\"")) {
            // 删除已购商品
            deleteOrderGoods();

            try {
                JSONObject jsonObject = new JSONObject(data);
                Constant.orderMes = data;
                JSONObject order = jsonObject.getJSONObject("data");
                String sheetNo = order.getString("sheetNo");
                String onlinePayAmt = order.getString("onlinePayAmt");

                RequestParams params = new RequestParams();
                params.add("token", Constant.getAdmin().getToken());
                params.add("username", Constant.getAdmin().getUsername());
                params.add("out_trade_no", sheetNo);
                params.add("total", onlinePayAmt);
                params.add("body", goodses.get(0).getItemName() + "...");
                Asynce_NetWork.asyncHttpPost(Constant.getZfbPayParameters, params,
                        NewPay_Activity.this, ALIPAY_REQUESTCODE, this);
            } catch (Exception e) {
                Tools.showNewToast(getApplication(), "订单已保存，请求支付宝出错");
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
                intent.putExtra("data", Constant.orderMes);
                startActivity(intent);
            }
        }
    }

    /**
     * 通联订单保存成功回调
     */
    private void orderForTonglian_Callback(int requestCode, String data) {
        if (data.contains("\"code\":\"0\"")) {
            // 删除已购商品
            deleteOrderGoods();
            Tools.showNewToast(getApplication(), "订单已保存");
            Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
            intent.putExtra("type", "TL");
            intent.putExtra("data", data);
            intent.putExtra("goodsName", goodses.get(0).getItemName() + "..."); // 传递参数跳转
            startActivity(intent);
        }
    }

    /**
     * Same as the TL callback, but passes type "YL".
     */
    private void orderForYinlian_Callback(int requestCode, String data) {
        if (data.contains("\"code\":\"0\"")) {
            // 删除已购商品
            deleteOrderGoods();
            Tools.showNewToast(getApplication(), "订单已保存");
            Intent intent = new Intent(NewPay_Activity.this, OrderOkActivity.class);
            intent.putExtra("type", "YL");
            intent.putExtra("data", data);
            intent.putExtra("goodsName", goodses.get(0).getItemName() + "..."); // 传递参数跳转
            startActivity(intent);
        }
    }

    /**
     * 检查库存接口，库存足够则下单，库存不足则提示
     */
    private void validateStock_Callback(int requestCode, String data) {

        StringBuffer sb = new StringBuffer();
        JSONArray array;
        try {
            JSONObject obj = new JSONObject(data);
            array = obj.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                for (int j = 0; j < goodses.size(); j++) {
                    if (goodses.get(j).getItemNo().equals(array.getJSONObject(i).getString("itemNo"))) {
                        if (goodses.get(j).getBuyCount() > array.getJSONObject(i).getDouble("qty")) {
                            sb.append(goodses.get(j).getItemName() + " 库存不足，当前库存 " + array.getJSONObject(
                                    i).getDouble("qty") + "\n");
                        }
                        break;
                    }
                }
            }
            if (sb.length() > 0) {
                // Removes the final newline before the shortage text is shown.
                String str = sb.toString().substring(0, sb.toString().length() - 1);
                new CustomDialog(NewPay_Activity.this, str, "点击 确定 返回购物车", null, "确定", null, 4000).showDialog();

            } else { // 库存满足
                pay();
            }

        } catch (Exception e) {
            Tools.showNewToast(getApplication(), "库存验证出错，请重试");
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }


    /**
     * 满减券，查询回调,  查看用户优惠券
     */
    private void searchSupplyCoupons_Callback(int requestCode, String data) {

        if (data.contains("\"code\":\"0\"")) {
            try {
                List<Coupons> cos = new ArrayList<Coupons>();
                JSONObject obj = new JSONObject(data);
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    String str = array.get(i).toString();
                    Coupons co = gson.fromJson(str, Coupons.class);

                    if ("2".equals(co.getStatus()) && getShoudPayAmt(goodses) >= co.getLimitAmt()) { // 有效，可使用
                        cos.add(co);
                    }
                }
                if (!cos.isEmpty()) {
                    // 按照优惠金额递减
                    Collections.sort(cos, new Comparator<Coupons>() {

                        @Override
                        public int compare(Coupons lhs, Coupons rhs) {
                            // Descending by subAmt, because rhs is compared to lhs.
                            return Double.valueOf(rhs.getSubAmt()).compareTo(
                                    Double.valueOf(lhs.getSubAmt()));
                        }
                    });
                    coupons = cos.get(0);
                } else {
                    coupons = null;
                    coups_show.setVisibility(View.GONE);
                    ll_noUseCoupons.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                coupons = null;
                Log.i("haha", "优惠劵解析失败");
                e.printStackTrace();
            } finally {
                // Message 1 is sent even when no coupon qualified or parsing failed, so prices are
                // redrawn either way.
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 查询促销回调，解析单品特价和买赠赠品
     */
    private void searchPromotion_Callback(int requestCode, String data) {
        // The buy-gift entries of giff are dropped first so they are rebuilt, not appended to, each
        // time this reply arrives; settlement gifts (isGift "2") stay. YH orders request promotions
        // from both goSettlement_Callback and getExchange_Callback, and again after exchange edits.
        for (int i = giff.size() - 1; i >= 0; i--) {
            if (!"2".equals(giff.get(i).getIsGift())) giff.remove(i);
        }
        try {
            JSONObject json = new JSONObject(data);
            JSONObject jsobject = json.getJSONObject("data");
            JSONArray arraysSD;// 单品特价
            JSONArray arraysBG;// 买赠
            // Checks the raw text for the keys before reading the arrays; if a key is absent, the
            // array read throws and the rest of the parsing stops.
            if (data.contains("SD")) {
                arraysSD = jsobject.getJSONArray("SD");
                // Each "SD" entry sets the promotion number and the purchase limit on matching
                // lines. A decimal limit is cut at the last dot. Example: "3.00" becomes 3, "5"
                // stays 5.
                for (int m = 0; m < arraysSD.length(); m++) {
                    JSONObject ds = arraysSD.getJSONObject(m);
                    for (int n = 0; n < goodses.size(); n++) {
                        Goods ge = goodses.get(n);
                        if (ge.getItemNo().equals(ds.getString("itemNo"))) {
                            ge.setPromotionSheetNo(ds.getString("promotionSheetNo"));
                            String limitedQty = ds.getString("limitedQty");
                            if (limitedQty.contains(".")) {
                                ge.setLimitedQty(Integer.valueOf(limitedQty.substring(0, limitedQty.lastIndexOf("."))));
                            } else {
                                ge.setLimitedQty(Integer.valueOf(limitedQty));
                            }
                        }
                    }
                }
            }

            if (data.contains("BG")) { // 促销
                arraysBG = jsobject.getJSONArray("BG");

                // Each "BG" entry adds a gift: the local goods, or a new Goods with only number
                // and name. promotionNo is the buy item, ratio is "qty:giftQty" (qty "2" with
                // giftQty "1.0" gives "2:1"), and the quantity is giftQty truncated.
                for (int k = 0; k < arraysBG.length(); k++) {

                    JSONObject bg = arraysBG.getJSONObject(k);
                    JSONObject gift = bg.getJSONObject("gift");
                    Goods goods = DataSupport.where("itemno = ?", gift.getString("giftNo"))
                            .findFirst(Goods.class);
                    if (goods == null) {
                        goods = new Goods();
                        goods.setItemNo(gift.getString("giftNo"));
                        goods.setItemName(gift.getString("itemName"));
                        goods.setItemSize("");
                    }
                    goods.setPromotionSheetNo(bg.getString("promotionSheetNo"));
                    goods.setPromotionNo(bg.getString("itemNo"));
                    goods.setPrice(0.0);
                    // qty must be an integer string; anything else throws here, and gifts added
                    // before that entry are kept.
                    int buyQty = Integer.parseInt(bg.getString("qty"));
                    double giftQty = Double.valueOf(gift.getString("giftQty"));
                    goods.setRatio(buyQty + ":" + (int) giftQty);
                    goods.setBuyCount((int) giftQty);
                    giff.add(goods);
                }
            }
        } catch (Exception e) {
            Log.i("haha", "促销解析错误");
            e.printStackTrace();
        } finally {
            setPriceForTextView();
            confirm = new Store_comfirm_order_adapter(NewPay_Activity.this, goodses, giff);
            buy_details.setAdapter(confirm);
            Tools.setListViewHeight(buy_details);
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * 易宝支付下单回调，成功后跳转易宝支付界面
     */
    private void orderForYeepay_Callback(int requestCode, String data) {

        if (data.contains("\"code\":\"0\"")) {
            // 删除已购商品
            deleteOrderGoods();
            Tools.showNewToast(getApplication(), "订单提交成功");

            try {
                JSONObject json = new JSONObject(data);
                Constant.orderMes = data;

                JSONObject obj = json.getJSONObject("data");
                String sheetNo = obj.getString("sheetNo");
                Bundle bundle = new Bundle();
                bundle.putString("Activity", "pay");
                bundle.putString("sheetNo", sheetNo);
                bundle.putString("goodsName", goodses.get(0).getItemName());

                openActivity(YeePayActivity.class, bundle);

            } catch (Exception e) {
                Tools.showNewToast(getApplication(), "订单提交成功，快捷支付出错");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * 获取可兑换商品和已兑换商品
     */

    private void getExchange_Callback(int requestCode, String data) {
        long timestamp = System.currentTimeMillis();
        try {
            JSONObject json = new JSONObject(data);
            JSONObject object = json.getJSONObject("data");
            JSONArray array = object.getJSONArray("coupons");
            for (int i = 0; i < array.length(); i++) {
                JSONObject omc = array.getJSONObject(i);
                int canExchange;
                String itmeNo;
                String flowNo;
                String batchNo;
                itmeNo = omc.getString("itemNo");
                canExchange = omc.getInt("couponsQnty");
                flowNo = omc.getString("flowNo");
                batchNo = omc.getString("batchNo");
                String validStartDate = omc.getString("validStartDate");
                String validEndDate = omc.getString("validEndDate");
                long startDate = Tools.getTimestamp(validStartDate);
                long endDate = Tools.getTimestamp(validEndDate);


                // Both ends of the validity window count as valid.
                if (timestamp >= startDate && timestamp <= endDate) {
                    Goods goods = DataSupport.where("itemno=?", itmeNo).findFirst(Goods.class);

                    if (goods != null) {
                        // 为兑换商品设置最大库存，如果通用货，则默认为无限大，如果不是通用货
                        // 则以设置的库存数为可用最大库存数
                        goods.setCanExchange(canExchange);
                        goods.setFlowNo(flowNo);
                        goods.setBatchNo(batchNo);
                        setGoods(goods);

                        canExchangeGoodses.add(goods);
                    }
                }
            }

            if (!canExchangeGoodses.isEmpty()) {//有可用兑换券
                ll_toExchange.setVisibility(View.VISIBLE);
                tv_isExchange.setText("有可用兑换券");
                tv_isExchange.setTextColor(getResources().getColor(R.color.red));
            } else {
                rl_exchangeCountMoney.setVisibility(View.GONE);
                ll_exchangeHint.setVisibility(View.GONE);
                ll_exchangeGoods.setVisibility(View.GONE);
            }

            // 订单中的可兑换商品默认按购买数量兑换，不超过可兑换数
            for (int i = 0; i < canExchangeGoodses.size(); i++) {
                Goods exGoods = canExchangeGoodses.get(i);
                int canExchange = exGoods.getCanExchange();
                for (int j = 0; j < goodses.size(); j++) {
                    Goods goods = goodses.get(j);
                    if (goods.getItemNo().equals(exGoods.getItemNo())) {
                        goods.setCanExchange(exGoods.getCanExchange());
                        if (canExchange > goods.getBuyCount()) {
                            canExchange = goods.getBuyCount();
                        }
                        goods.setAlreadyExchange(canExchange);
                        goods.setFlowNo(exGoods.getFlowNo());
                        goods.setBatchNo(exGoods.getBatchNo());
                        // The coupon entry takes the order quantity so the chooser can show how
                        // much is being bought.
                        exGoods.setBuyCount(goods.getBuyCount());
                        alreadyExchangeGoodses.add(goods);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("haha", "兑换券查询解析错误");
        } finally {
            if (!alreadyExchangeGoodses.isEmpty()) {//有已兑换商品时显示列表
                tv_noExchangeGoods.setVisibility(View.GONE);
                lv_exchangeGoods.setVisibility(View.VISIBLE);
                LV_Pay_ExchangeGoods adapter = new LV_Pay_ExchangeGoods(
                        alreadyExchangeGoodses, this);
                lv_exchangeGoods.setAdapter(adapter);
                Tools.setListViewHeight(lv_exchangeGoods);

                int exchangeCount = 0;   //已经兑换商品总数
                for (Goods goods : alreadyExchangeGoodses) {
                    exchangeCount += goods.getAlreadyExchange();
                }
                tv_exchangeCount.setText(exchangeCount + "");
                tv_exchangeMoney.setText("¥" + getExchangePrice());
            } else {
                tv_noExchangeGoods.setVisibility(View.VISIBLE);
                lv_exchangeGoods.setVisibility(View.GONE);
                tv_exchangeCount.setText("0");
                tv_exchangeMoney.setText("¥0.00");
            }

            RequestParams params = new RequestParams();
            params.add("token", Constant.getAdmin().getToken());
            params.add("username", Constant.getAdmin().getUsername());
            params.add("platform", "1");
            params.add("branchNo", Constant.getAdmin().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params,
                    NewPay_Activity.this, ORDER_SEARCH_COUPONS, this);

            RequestParams params1 = new RequestParams();
            params1.add("token", Constant.getAdmin().getToken());
            params1.add("username", Constant.getAdmin().getUsername());
            params1.add("platform", "1");
            params1.add("data", getData(1));
            params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
            params1.add("dbranchNo", Constant.getBranch().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1,
                    NewPay_Activity.this, ORDER_SEARCH_PROMOTION, this);
        }
    }

    /**
     * 设置最大订货量
     */
    private void setGoods(Goods goods) {
        String qty = Constant.gss.get(goods.getItemNo());
        if (!TextUtils.isEmpty(qty)) {
            if (Double.parseDouble(qty) >= 0) {
                goods.setStockQty(Double.parseDouble(qty));
            } else {
                goods.setStockQty(0.0);
            }
        } else {
            goods.setStockQty(0.0);
        }
        // 设置最大订货量
        if (goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())) {
            // 通用货，最大订货量不限
            goods.setMaxSupplyQty(Integer.MAX_VALUE);
            goods.setStockQty(Integer.MAX_VALUE);
        }

        if (goods.getMaxSupplyQty() <= 0 && "2".equals(goods.getDeliveryType())) {
            // 统配货，最大订货量改为 库存数
            goods.setMaxSupplyQty((int) goods.getStockQty());
        }
    }

    /**
     * 获取已兑换的商品的总金额
     */
    private Double getExchangePrice() {

        double exchangePrice = 0;
        for (Goods goods : alreadyExchangeGoodses) {

            long timestamp = System.currentTimeMillis();
            long startDate = Tools.getTimestamp(goods.getStartDate());
            long endDate = Tools.getTimestamp(goods.getEndDate());

            if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {//首单特价

                exchangePrice += goods.getPromotionPrice() * goods.getAlreadyExchange();
            } else if (goods.getPromotionSheetNo() != null &&
                    goods.getPromotionSheetNo().startsWith("SD")//单品特价
                    && timestamp >= startDate && timestamp <= endDate) {

                exchangePrice += goods.getPromotionPrice() * goods.getAlreadyExchange();
            } else {//普通商品

                exchangePrice += goods.getPrice() * goods.getAlreadyExchange();
            }
        }
        return Tools.getDouble2(exchangePrice);
    }

    /**
     * 设置优惠券条件，显示金额，是否使用优惠，获得实付订单总金额(减去储值支付和账期支付金额),显示应付金额
     */
    private void setPriceForTextView() {
        if (isUseStored) {//使用储值支付
            iv_useStored.setBackgroundResource(R.drawable.checked);
            rl_czMoney.setVisibility(View.VISIBLE);
            tv_czMoney.setText("¥" + acc_banlance);
            tv_payMoney.setText("¥" + Tools.getDouble2(getRealPayAmt(goodses) - acc_banlance));
            tv_realPayAmt.setText("¥" + Tools.getDouble2(getRealPayAmt(goodses) - acc_banlance));
        } else {//不使用储值支付
            iv_useStored.setBackgroundResource(R.drawable.unchecked);
            rl_czMoney.setVisibility(View.GONE);
            tv_payMoney.setText("¥" + getRealPayAmt(goodses));
            tv_realPayAmt.setText("¥" + getRealPayAmt(goodses));
        }
        tv_buyGoodsCount.setText(countNum(2) + "");
        tv_buyGoodsMoney.setText("¥" + getShoudPayAmt(goodses));
        total_num.setText(countNum(1) + "");

        double mjAmt = 0;
        // The reduction label uses the goods total against realAmt; with no settlement loaded,
        // realAmt 0 shows the subMoney 0 discount in red.
        if (getShoudPayAmt(goodses) >= realAmt) {
            tv_mjAmt.setText("优惠" + subMoney + "元");
            mjAmt = subMoney;
            tv_mjAmt.setTextColor(getResources().getColor(R.color.red));
        } else {
            tv_mjAmt.setText("不满足满减条件");
            tv_mjAmt.setTextColor(getResources().getColor(R.color.gray));
        }

        double couponAmt = 0;
        if (isCheck && coupons != null && selectedPayway != 3) {// 货到付款时不能使用优惠券
            couponAmt = coupons.getSubAmt();
        }
        // Discount equals reduction plus coupon. Example: 10 and 20 show ¥30.0; with cash on
        // delivery the coupon part is 0.
        youhui.setText("¥" + Tools.getDouble2(mjAmt + couponAmt));
    }

    /**
     * 统一兑换接口需要用到的兑换商品信息
     *
     * @param goodses
     * @return
     */
    private String getOrderMeetingData(List<Goods> goodses) {
        long timestamp = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        for (Goods goods : goodses) {
            JSONObject json = new JSONObject();
            try {
                json.put("itemNo", goods.getItemNo());
                json.put("flowNo", goods.getFlowNo());
                json.put("batchNo", goods.getBatchNo());
                json.put("qty", goods.getAlreadyExchange() + "");

                if ("YH".equals(transNo)) {
                    long startDate = Tools.getTimestamp(goods.getStartDate());
                    long endDate = Tools.getTimestamp(goods.getEndDate());

                    if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {//首单特价商品去提交

                        json.put("oldPrice", goods.getPrice());
                        json.put("price", goods.getPromotionPrice());
                        json.put("fsPromotionSheetNo", goods.getFsPromotionSheetNo());

                    } else if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("SD")
                            && timestamp >= startDate && timestamp <= endDate) {//单品特价商品去提交

                        json.put("promotionSheetNo", goods.getPromotionSheetNo());
                        json.put("oldPrice", goods.getPrice());
                        json.put("price", goods.getPromotionPrice());
                    } else if ("2".equals(goods.getIsGift()) && !TextUtils.isEmpty(goods.getPromotionSheetNo())) {//赠品去提交

                        json.put("promotionSheetNo", goods.getPromotionSheetNo());
                        json.put("price", 0.0);
                        json.put("isGift", "1");

                    } else {
                        json.put("price", goods.getPrice());
                    }
                } else if ("ZC".equals(transNo)) {

                    json.put("price", goods.getPrice());
                }
                sb.append(json + ",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String orderMeetingData = "";
        if (sb.length() > 0) {
            orderMeetingData = "[" + sb.toString().substring(0, sb.toString().length() - 1) + "]";
        }
        Log.i("haha", "兑换商品---" + orderMeetingData);
        return orderMeetingData;
    }


    /**
     * 账户查询成功，解析用户余额
     */
    private void searchAccount_Callback(int requestCode, String data) {
        String accout_blance = null;//账户余额
        if (data.contains("\"code\":\"0\"")) {
            try {
                JSONObject object = new JSONObject(data);
                JSONObject obj = object.getJSONObject("data");
                accout_blance = obj.getString("availableCzAmt");
                acc_banlance = Tools.getDouble(Double.valueOf(accout_blance));
                if (acc_banlance > 0d) {
                    ban.setText("我的余额 ¥" + acc_banlance);
                }
                if (getRealPayAmt(goodses) > acc_banlance) { // 账户余额不足，不能付款
                    ban.setTextColor(getResources().getColor(R.color.line_gray));
                }
            } catch (JSONException e) {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = "账户余额查询出错";
                handler.sendMessage(msg);
                acc_banlance = 0;
                e.printStackTrace();
            }

        } else {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "账户余额查询出错";
            handler.sendMessage(msg);
            acc_banlance = 0;
        }
    }

    /**
     * Starts the timers for the two settlement events that onStop tracks; analytics errors are
     * only printed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            SensorsDataAPI.sharedInstance(this).trackTimer("Settlement");
            SensorsDataAPI.sharedInstance(this).trackTimer("Settlement14");
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a successful save for the stored/cash-on-delivery, WeChat, Alipay or YEE codes,
     * records the order with recomputed amounts. favorableAmt is should minus real, so 200 and 170
     * give 30.0. The pay way is the label text, with a mixed marker when isUseStored is set.
     */
    private void shenCeInfo(int requestCode, String data) {
        // 神策
        if (requestCode == ORDER_HDFK_PAY || requestCode == ORDER_WEIXIN_PAY
                || requestCode == ORDER_ZFB_PAY || requestCode == ORDER_YEEPAY_PAY) {
            if (data.contains("\"code\":\"0\"")) {
                try {
                    JSONObject obj = new JSONObject(data);
                    JSONObject object = obj.getJSONObject("data");
                    String sheetNo = object.getString("sheetNo");


                    // deleteOrderGoods works on deleteGoodses and the global cart, so goodses
                    // still holds the submitted lines when these amounts are recomputed.
                    double shoudPayAmt = getShoudPayAmt(goodses);
                    double realPayAmt = getRealPayAmt(goodses);

                    JSONObject properties = new JSONObject();
                    properties.put("username", Constant.getAdmin().getUsername());
                    properties.put("payTime", Tools.getDate(System.currentTimeMillis()));
                    properties.put("realPayAmt", realPayAmt);
                    properties.put("shouldPayAmt", shoudPayAmt);
                    properties.put("favorableAmt", Tools.getDouble2(shoudPayAmt - realPayAmt));

                    String mix = "";
                    if (isUseStored) {
                        mix = "(混合支付)";
                    }
                    properties.put("payWay", tv_payType.getText().toString() + mix);

                    String str = "";
                    if (stockType == 0) {
                        str = "常温";
                    } else if (stockType == 1) {
                        str = "低温";
                    } else {
                        str = "直配";
                    }
                    properties.put("stockType", str);
                    properties.put("transNo", "YH".equals(transNo) ? "统配" : "直配");
                    properties.put("sheetNo", sheetNo);

                    SensorsDataAPI.sharedInstance(this).track("saveOrder", properties);
                    SensorsDataAPI.sharedInstance(this).track("saveOrder14", properties);
                } catch (InvalidDataException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
