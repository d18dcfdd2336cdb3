/*
 * Runs the shopping-cart screen. It removes duplicate item numbers from the shared cart list
 * Constant.buyGoodss and sorts the rest into a normal-temperature group, a low-temperature group
 * and one direct-delivery group per supplier. Each group is paired with a CarPay settlement
 * header, and the index-aligned lists rectionGoods and rectionCarPays are handed to
 * CustomListView. Checkout arrives as handler messages: temperature groups pass a daily-limit
 * query (request 100) and a stock check (request 200) before NewPay_Activity opens, while direct
 * groups go to payment at once. Searching by typed or scanned item number opens a popup, and
 * confirming it regroups the cart. onPause saves the temperature groups to the BuyGoods table, and
 * onStart/onStop time the visit for analytics.
 */
package com.bradavia.yh.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Car_Adapter;
import com.bradavia.yh.adapter.Car_Pay_Adapter;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.CarPay;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.Supcust;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CallDialog;
import com.bradavia.yh.view.CustomDialog;
import com.bradavia.yh.view.CustomListView;
import com.bradavia.yh.view.SearchGoods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Receives network replies through getNetData, keyed by request code: 100 for the limit query, 200
 * for the stock check and 300 for branch info. requestDefeated handles a failure of any of these
 * requests the same way.
 */
public class TestActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {

    private String TAG = "TestActivity";

    @ViewInject(R.id.tv_money_all)
    private TextView tv_money_all;
    @ViewInject(R.id.tv_type_number)
    private TextView tv_type_number;
    @ViewInject(R.id.ll_agentOrder_bottom)
    private LinearLayout ll_agentOrder_bottom;
    @ViewInject(R.id.ll_buycar)
    private LinearLayout ll_buycar;
    @ViewInject(R.id.ll_data_no)
    private LinearLayout ll_data_no;
    @ViewInject(R.id.et_content)
    private EditText et_content;                    //查询条件

    @ViewInject(R.id.agentOrder_first)
    private RelativeLayout agentOrder_first;

    /**
     * Item count and amount text copied from the bundle of the last checkout message (101–103);
     * goToLast forwards them as countN and countM.
     */
    private int statecount = 0;
    private String statemonery = "";

    /**
     * States are set to 101 and 102 in formatContent. Minimum amounts come from system settings in
     * initData.
     */
    private CarPay normal_carPay = new CarPay();//常温结算
    private CarPay refrigeration_carPay = new CarPay();//低温结算

    /**
     * Settlement headers in the same order as rectionGoods. formatContent compares the two sizes
     * and clears the whole cart (message 108) when they differ.
     */
    private List<CarPay> rectionCarPays = new ArrayList<CarPay>();

    private List<Goods> normalGoodses = new ArrayList<Goods>();//常温状态数据
    private List<Goods> refrigerationGoodses = new ArrayList<Goods>();//低温状态数据

    /**
     * Groups in order: normal, then low-temperature, then direct suppliers in ascending key order.
     * The temperature entries are the normalGoodses and refrigerationGoodses list objects
     * themselves, so edits to those lists show here too.
     */
    private List<List<Goods>> rectionGoods = new ArrayList<>();//分组后的商品

    /**
     * supcusts, map_carpays and map_goods are all keyed by the supplier's index in
     * Constant.buySup. initData puts all three with the same key, so valueAt(k) in each refers to
     * the same supplier.
     */
    private SparseArray<Supcust> supcusts = new SparseArray<>();//直配供应商

    private SparseArray<CarPay> map_carpays = new SparseArray<>();//直配结算

    private SparseArray<List<Goods>> map_goods = new SparseArray<>();//直配商品

    /**
     * Goods selected in the group being settled. getNetData reads it to match server rows, and
     * goToLast sends it to payment.
     */
    private List<Goods> newGoods;//拆单后的商品


    /**
     * 0 for the normal group, 1 for the low-temperature group, -1 for a direct group; sent to
     * NewPay_Activity as stockType.
     */
    private int stockType;//库存类型
    /**
     * Set to "YH" for the two temperature groups and to "ZC" for a direct group before payment.
     */
    private String transNo;//交易号

    /**
     * Loading dialog. Created in setView and again for each temperature checkout; closed by
     * FirstLoad, the DIALOG message or goToLast.
     */
    private Dialog dialog;

    /**
     * Full-screen checkout popup built by showPopWindow over popuView, which formatContent
     * inflates.
     */
    private PopupWindow popu;                           //弹出框
    private View popuView;                              //弹出布局
    private TextView tv_number;                         //弹出框分类数
    private TextView tv_money;                          //弹出框价格
    private Car_Pay_Adapter pay_adapter;                //弹出框适配器
    private View view;                                  //根布局
    /**
     * Message code that closes the loading dialog. It is sent before any result dialog is shown
     * and on every request failure.
     */
    public static final int DIALOG = -113;
    /**
     * Request code for the camera permission asked for in mClick.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;

    private PopupWindow popupWindow3;
    /**
     * Message codes for the search popups: IMG when the found item has an image path, NOIMG when
     * it has none, and MOREGOODS for the specifications layout.
     */
    private static final int IMG = 121;
    private static final int NOIMG = 122;
    private static final int MOREGOODS = 123;
    /**
     * Results of the latest search. The IMG, NOIMG and 234 cases read only element 0, while
     * MOREGOODS uses the size for the popup offset.
     */
    private List<Goods> searchgoods = new ArrayList<>();
    /**
     * True when the found item came from Constant.buyGoodss, so confirming (message 234) does not
     * add it a second time.
     */
    private boolean isexist = false;//是否是储存中存在的数据

    /**
     * Set in onDestroy. The delayed refocus after Enter checks it so it does not send 357 once the
     * screen is gone.
     */
    private boolean Destory = false;//是否退出了页面

    /**
     * Item number to server stock quantity, filled by request 200 only for items whose buy count
     * is above stock. It is then used to lower those counts.
     */
    private HashMap<String, Double> hashMap;//库存不足的商品及可购数量

    /**
     * Every UI change triggered by the list, the adapters, the dialogs and the search popups goes
     * through this handler on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int postion;
            boolean stand;
            String platform;
            switch (msg.what) {
                // Cases 0 and 108 empty the cart: the shared lists, the local groups and the saved
                // BuyGoods rows. The empty view is then shown. formatContent sends 108 when groups
                // and headers get out of step.
                case 0:
                case 108:
                    Constant.buyGoodss.clear();
                    Constant.checkgoods.clear();

                    normalGoodses.clear();
                    refrigerationGoodses.clear();

                    rectionGoods.clear();
                    DataSupport.deleteAll(BuyGoods.class);

                    ll_agentOrder_bottom.setVisibility(View.GONE);
                    ll_buycar.setVisibility(View.GONE);
                    ll_data_no.setVisibility(View.VISIBLE);
                    break;
                // Recomputes the total fields through Tools.countPriceSpare.
                case -4://重新设置总计金额框
                    Tools.countPriceSpare(tv_money_all, tv_type_number, -1);
                    break;
                // Shows the checkout bar again and closes the loading dialog after FirstLoad's 300
                // ms delay.
                case -3://结束时间加载数据
                    Tools.i("JJY", "结束时间加载数据==" + Tools.getDateTimeSSS(System.currentTimeMillis()));
                    setHidden(false);
                    FirstLoad();
                    break;
                // Normal-temperature checkout. The bundle carries stand, count, monery and
                // position, the group index. When stand is false, only a minimum-amount toast
                // appears.
                case 101://常温商品支付
                    Tools.i("JJY", "常温商品支付");
                    transNo = "YH";
                    Bundle bundle = (Bundle) msg.obj;
                    stand = bundle.getBoolean("stand");
                    if (stand) {

                        statecount = bundle.getInt("count");
                        statemonery = bundle.getString("monery");
                        postion = bundle.getInt("position");
                        SparseArray<Goods> array = Car_Adapter.getCheckGoods(postion);
                        // Position -1 names no group, so nothing further happens and no toast is
                        // shown.
                        if (postion != -1) {

                            // Keeps only the selected rows of this group; stockType 0 marks the
                            // normal group for payment.
                            newGoods = MapChangeList(array, postion);
                            stockType = 0;
                            Tools.i(TAG, "常温数量 = " + newGoods.size());
                            // A zero count or no selected rows shows the empty toast instead of
                            // starting checkout.
                            if (statecount > 0 && newGoods.size() > 0) {
                                if (stand) {

                                    // The dialog stays open across the chain limit query, then
                                    // stock check, then payment, until DIALOG or goToLast closes
                                    // it.
                                    dialog = createLoadingDialog(TestActivity.this, "常温商品准备结算中...");
                                    dialog.setCancelable(true);
                                    dialog.show();
                                    //查询每日限购
                                    Tools.i(TAG, "查询促销");
                                    // Starts checkout: the reply goes to getNetData case 100,
                                    // which may call queryStock (case 200), which may call
                                    // goToLast.
                                    queryTodayLimit(newGoods);
                                }
                            } else {
                                Tools.showNewToast(TestActivity.this, "常温商品为空");
                            }
                        }
                    } else {
                        Tools.showNewToast(TestActivity.this, "常温商品总价没有达到起订价");
                    }
                    break;
                // Same flow as case 101 for the low-temperature group, but with stockType 1.
                case 102://低温商品支付
                    Tools.i(TAG, "低温商品支付");
                    transNo = "YH";
                    Bundle chilledBundle = (Bundle) msg.obj;
                    stand = chilledBundle.getBoolean("stand");
                    if (stand) {

                        statecount = chilledBundle.getInt("count");
                        statemonery = chilledBundle.getString("monery");
                        postion = chilledBundle.getInt("position");
                        SparseArray<Goods> array = Car_Adapter.getCheckGoods(postion);
                        if (postion != -1) {

                            newGoods = MapChangeList(array, postion);
                            stockType = 1;
                            if (statecount > 0 && newGoods.size() > 0) {
                                if (stand) {
                                    dialog = createLoadingDialog(TestActivity.this, "低温商品准备结算中...");
                                    dialog.setCancelable(true);
                                    dialog.show();
                                    //查询每日限购
                                    queryTodayLimit(newGoods);
                                }
                            } else {
                                Tools.showNewToast(TestActivity.this, "低温商品为空");
                            }
                        }
                    } else {
                        Tools.showNewToast(TestActivity.this, "低温商品总价没有达到起订价");
                    }
                    break;
                // Direct-supplier checkout skips the limit and stock queries and opens payment at
                // once with transNo "ZC" and stockType -1. Unlike 101 and 102, it has no position
                // -1 check before MapChangeList.
                case 103://直配商品支付
                    Tools.i(TAG, "直配商品支付");

                    Bundle supBundle = (Bundle) msg.obj;
                    stand = supBundle.getBoolean("stand");
                    if (stand) {
                        statecount = supBundle.getInt("count");
                        statemonery = supBundle.getString("monery");
                        postion = supBundle.getInt("position");
                        SparseArray<Goods> array = Car_Adapter.getCheckGoods(postion);
                        newGoods = MapChangeList(array, postion);

                        if (statecount > 0 && newGoods.size() > 0) {
                            stockType = -1;
                            transNo = "ZC";
                            goToLast();//跳转
                        } else {
                            Tools.showNewToast(TestActivity.this, "直配商品为空");
                        }
                    } else {
                        Tools.showNewToast(TestActivity.this, "直配商品总价没有达到起订价");
                    }

                    break;
                // Opens CallDialog with the group's name and phone. The phone may be the text
                // "phone" that initData or formatContent put in when no number was known.
                case 104://联系电话
                    Bundle phoneBundle = (Bundle) msg.obj;
                    String phone = phoneBundle.getString("phone");
                    platform = phoneBundle.getString("platform");
                    CallDialog calldia = new CallDialog(TestActivity.this, platform, null, phone);
                    calldia.showDialog();

                    break;
                // Row tap on a group header. State -1 does nothing. State 103 opens that
                // supplier's page. Any other state opens MainActivity with a forward extra. Both
                // paths then finish this screen.
                case 105:
                    Bundle carBundle = (Bundle) msg.obj;
                    int state = carBundle.getInt("state");
                    if (state != -1) {

                        if (state == 103) {//直配
                            platform = carBundle.getString("platform");
                            // Finds the supplier by exact name match. If no name matches, index
                            // stays -1.
                            int index = -1;
                            for (int i = 0; i < Constant.buySup.size(); i++) {
                                if (Constant.buySup.get(i).getSupcustName().equals(platform)) {
                                    index = i;
                                    break;
                                }
                            }

                            // When no supplier matched, no page opens, but finish below still
                            // closes the cart.
                            if (index < Constant.buySup.size() && index > -1) {
                                Supcust supcust = Constant.buySup.get(index);

                                Intent intent = new Intent(TestActivity.this, SupplyActivity.class);
                                intent.putExtra("sup", supcust);
                                startActivity(intent);
                            }

                        } else {
                            Tools.i("JJY", "启动....跳转到...MainActivity");
                            Intent intent = new Intent(TestActivity.this, MainActivity.class);
                            intent.putExtra("forward", "forward");
                            startActivity(intent);
                        }
                        finish();
                    }
                    break;

                // Closes the checkout popup and ignores any exception from dismiss.
                case 107://关闭弹出框
                    try {
                        if (popu != null) {
                            popu.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Full-width result popup raised by one checkout-bar height. SearchGoods fills it
                // with the first result and gets the handler. Messages 234 and 235, handled below,
                // confirm and close.
                case IMG:
                    View popuview = View.inflate(TestActivity.this, R.layout.goods_popupwinds, null);
                    popupWindow = new PopupWindow(popuview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setFocusable(true);
                    // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
                    popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
                    // Any dismissal, including Back, posts 235 so HiddenPopu runs and the checkout
                    // bar comes back.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            handler.sendEmptyMessage(235);
                        }
                    });

                    try {
                        // An empty searchgoods throws here, and the catch keeps the popup from
                        // showing.
                        new SearchGoods(popuview, searchgoods.get(0), handler, TestActivity.this);
                        // The checkout bar is hidden while the popup is up; HiddenPopu shows it
                        // again.
                        setHidden(true);
                        popupWindow.showAtLocation(view, Gravity.BOTTOM, LayoutParams.MATCH_PARENT, ll_agentOrder_bottom.getHeight());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Same as IMG but with a wrap-content popup raised by two bar heights.
                case NOIMG:
                    View popuview2 = View.inflate(TestActivity.this, R.layout.goods_popupwinds, null);
                    popupWindow2 = new PopupWindow(popuview2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                    popupWindow2.setFocusable(true);
                    // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
                    popupWindow2.setBackgroundDrawable(new BitmapDrawable(null, ""));
                    popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            handler.sendEmptyMessage(235);
                        }
                    });
                    try {
                        new SearchGoods(popuview2, searchgoods.get(0), handler, TestActivity.this);
                        setHidden(true);
                        popupWindow2.showAtLocation(view, Gravity.BOTTOM, LayoutParams.MATCH_PARENT, ll_agentOrder_bottom.getHeight() * 2);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Specifications popup. It is not bound to SearchGoods, and its height offset
                // comes from setPopuHeight, which depends on how many results there are.
                case MOREGOODS:
                    View popuview3 = View.inflate(TestActivity.this, R.layout.specifications_goods, null);
                    popupWindow3 = new PopupWindow(popuview3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                    popupWindow3.setFocusable(true);
                    // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
                    popupWindow3.setBackgroundDrawable(new BitmapDrawable(null, ""));
                    popupWindow3.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            handler.sendEmptyMessage(235);
                        }
                    });
                    try {
                        setHidden(true);

                        popupWindow3.showAtLocation(view, Gravity.BOTTOM, LayoutParams.MATCH_PARENT, setPopuHeight(searchgoods.size()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Confirm from the search popup. An item already in the cart was edited in place.
                // A database result is added only if its count is above 0. Either way reloadCar
                // regroups everything.
                case 234://确定：查到的商品不在购物车时加入购物车
                    HiddenPopu();
                    if (!isexist && searchgoods.get(0).getBuyCount() > 0) {
                        Constant.buyGoodss.add(searchgoods.get(0));
                    }
                    reloadCar();
                    break;
                // Close from the search popup, also posted by each popup's dismiss listener.
                case 235:
                    HiddenPopu();
                    break;
                // Posted 300 ms after Enter in the search box so the box gets focus back for the
                // next scan or entry.
                case 357://选中输入款
                    et_content.requestFocus();
                    break;
                // Closes the loading dialog; exceptions from dismiss are ignored.
                case DIALOG:
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }

        }

        ;
    };

    @Override
    protected void setView() {

        view = View.inflate(this, R.layout.test, null);
        ViewUtils.inject(this, view);
        setContentView(view);

        setTitleText("购物车");


        setOnback(this);

        dialog = createLoadingDialog(TestActivity.this, "加载中...");
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Asks for the user's branch info only when an admin is logged in. Case 300 of getNetData
     * compares the reply with the cached default branch.
     */
    @Override
    protected void initView() {
        if (Constant.getAdmin() != null) {
            //获取用户的分店信息
            RequestParams params = new RequestParams();
            params.add("username", Constant.getAdmin().getUsername());
            params.add("token", Constant.getAdmin().getToken());
            params.add("branchNo", Constant.getAdmin().getBranchNo());
            params.add("platform", "1");
            Asynce_NetWork.asyncHttpPost(Constant.getBranchInfo, params, this,300, this);
        }
    }

    /**
     * Builds the groups from Constant.buyGoodss. It only appends to the lists and sparse arrays,
     * so reloadCar clears them before calling it again.
     */
    @Override
    protected void initData() {
        Tools.i("JJY", "开始时间加载数据==" + Tools.getDateTimeSSS(System.currentTimeMillis()));

        Tools.i("JJY", "数量==" + Constant.buyGoodss.size());
        // Removes later duplicates of an item number and keeps the first. j runs backwards so a
        // removal does not shift entries that have not been checked yet. Example: A,B,A,C → at
        // i=0, j checks C, removes the A at index 2, checks B → A,B,C.
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            for (int j = Constant.buyGoodss.size() - 1; j > i; j--) {
                if (Constant.buyGoodss.get(i).getItemNo().equals((Constant.buyGoodss.get(j).getItemNo()))) {
                    Constant.buyGoodss.remove(j);
                }
            }
        }
        // Routes each item by state: 0 to a temperature group, 103 to a supplier group. Items with
        // any other state join no group.
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            Goods good = Constant.buyGoodss.get(i);
            if (good.getState() == 0) {
                // Stock type "1", "2" or "3" means low temperature; null or any other value goes
                // to the normal group.
                if (good.getStockType() != null &&
                        ("1".equals(good.getStockType()) || "2".equals(good.getStockType()) || "3".equals(good.getStockType()))) {
                    refrigerationGoodses.add(good);
                } else {
                    normalGoodses.add(good);
                }
            } else if (good.getState() == 103) {
                //直配
                outter:
                for (int j = 0; j < Constant.buySup.size(); j++) {
                    // For a direct item, first looks for an existing supplier group with the same
                    // name and appends to it, leaving both loops. Otherwise it finds the matching
                    // supplier in Constant.buySup and creates that group under key j. If no
                    // supplier name matches, the item joins no group.
                    for (int k = 0; k < supcusts.size(); k++) {
                        Tools.i(TAG, "直配=" + good.getPlatform() + " supcusts=" + supcusts.valueAt(k).getSupcustName());
                        if (good.getPlatform().equals(supcusts.valueAt(k).getSupcustName())) {
                            // valueAt(k) works by sorted key position. supcusts and map_goods
                            // always receive the same keys, so position k is the same supplier in
                            // both.
                            if (map_goods.valueAt(k) != null) {
                                map_goods.valueAt(k).add(good);
                            }
                            break outter;
                        }
                    }

                    if (good.getPlatform().equals(Constant.buySup.get(j).getSupcustName())) {
                        supcusts.put(j, Constant.buySup.get(j));
                        List<Goods> goodsList = new ArrayList<>();
                        goodsList.add(good);
                        map_goods.put(j, goodsList);

                        CarPay map_car = new CarPay();

                        // The supplier's minimum order amount comes from the first of its items
                        // seen; a value of zero or below is saved as "0". parseDouble throws on
                        // null or non-numeric text.
                        if (Double.parseDouble(good.getMinmonery()) <= 0){
                            map_car.setMinmonery("0");
                        }else{
                            map_car.setMinmonery(good.getMinmonery());
                        }
                        map_car.setState(103);
                        // An empty phone is replaced by the text "phone".
                        if (!TextUtils.isEmpty(good.getPhone())) {
                            map_car.setPhone(good.getPhone());
                        } else {
                            map_car.setPhone("phone");
                        }
                        map_car.setPlatform(good.getPlatform());
                        map_carpays.put(j, map_car);
                        break;
                    }
                }
            }
        }

        // Minimum amounts for the temperature groups come from system settings; the resource names
        // set here are replaced in formatContent when a branch name exists.
        if (Constant.getSystemSeting() != null && !TextUtils.isEmpty(Constant.getSystemSeting().getNormal())) {
            String minMsg = Constant.getSystemSeting().getNormal();
            normal_carPay.setMinmonery(minMsg);
            normal_carPay.setPlatform(getResources().getString(R.string.normal_state_name));
        }

        if (Constant.getSystemSeting() != null && !TextUtils.isEmpty(Constant.getSystemSeting().getRefrigeration())) {
            String minMsg = Constant.getSystemSeting().getRefrigeration();
            refrigeration_carPay.setMinmonery(minMsg);
            refrigeration_carPay.setPlatform(getResources().getString(R.string.refrigeration_state_name));
        }

        Tools.i("JJY", "结束时间==" + Tools.getDateTimeSSS(System.currentTimeMillis()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tools.i("JJY", "TestActivity  onResume()...");
        // Rebuilds the list after a delay set by the size of the first group: more than 100 items
        // waits 200 ms, more than 50 waits 100 ms, otherwise 10 ms (200 × 0.05). Example: 60 items
        // → 100 ms.
        int cishu = 200;
        if (!rectionGoods.isEmpty() && rectionGoods.get(0).size() > 100) {
            Tools.i("JJY", "TestActivity  onResume()  >100...");
            cishu = cishu * 1;
        } else if (!rectionGoods.isEmpty() && rectionGoods.get(0).size() > 50) {
            Tools.i("JJY", "TestActivity  onResume()  >50...");
            cishu = (int) (cishu * 0.5);
        } else {
            Tools.i("JJY", "TestActivity  onResume()  <50...");
            cishu = (int) (cishu * 0.05);
        }

        // 跳转回来时 ，延时加载数据
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // refreshLayout replaces the list view with a new one, so changes made on other
                // screens appear.
                refreshLayout();
            }
        }, cishu);
    }


    /**
     * 数据填充完成
     */
    @Override
    protected void formatContent() {

        // Fills the headers and pairs them with the groups initData built. It also rebuilds the
        // checkout popup view and reattaches the Enter-key search on every call, including those
        // from reloadCar.
        normal_carPay.setState(101);
        refrigeration_carPay.setState(102);

        // Constant.getYhBranch() must be non-null. A non-empty branch name becomes the header
        // title of both temperature groups.
        if (!TextUtils.isEmpty(Constant.getYhBranch().getBranchName())) {
            normal_carPay.setPlatform(Constant.getYhBranch().getBranchName());
            refrigeration_carPay.setPlatform(Constant.getYhBranch().getBranchName());
        }

        if (!TextUtils.isEmpty(Constant.getYhBranch().getBranchTel())) {
            normal_carPay.setPhone(Constant.getYhBranch().getBranchTel());
            refrigeration_carPay.setPhone(Constant.getYhBranch().getBranchTel());
        } else {
            normal_carPay.setPhone("phone");
            refrigeration_carPay.setPhone("phone");
        }

        // A temperature group is added only when it has items, so its header appears only then and
        // the two lists stay aligned.
        if (normalGoodses.size() > 0) {
            rectionGoods.add(normalGoodses);
            rectionCarPays.add(normal_carPay);
        }

        if (refrigerationGoodses.size() > 0) {
            rectionGoods.add(refrigerationGoodses);
            rectionCarPays.add(refrigeration_carPay);
        }


        // Adds direct groups and headers by matching position, in ascending supplier-key order, so
        // header i belongs to group i.
        if (map_goods.size() == map_carpays.size()) {
            if (map_carpays.size() > 0) {
                for (int i = 0; i < map_goods.size(); i++) {
                    rectionGoods.add(map_goods.valueAt(i));

                    rectionCarPays.add(map_carpays.valueAt(i));
                }
            }
        } else {//正常不会进入到此处
            Tools.i(TAG, "商品=" + map_goods.size() + "  厂家=" + map_carpays.size());
            Tools.showNewToast(this, "请清理购物，数据发生混淆！");
        }

        // The total is computed from the whole shared cart.
        refreshAllMoney();

        // The group count shown is the number of groups, not the number of items.
        if (rectionGoods.size() == rectionCarPays.size()) {
            tv_type_number.setText(rectionGoods.size() + "");
        } else {
            Tools.showNewToast(this, "购物车数据发生混淆！");
            handler.sendEmptyMessage(108);
        }

        //强制刷新弹出框
        popuView = LayoutInflater.from(this).inflate(R.layout.pop_pay_item, null);

        // The popup's background layout sends 107, so tapping outside the list closes it.
        RelativeLayout rl_layout = (RelativeLayout) popuView.findViewById(R.id.rl_layout);
        rl_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //关闭窗口
                handler.sendEmptyMessage(107);
            }
        });
        tv_number = (TextView) popuView.findViewById(R.id.tv_type_number);
        tv_money = (TextView) popuView.findViewById(R.id.tv_money_all);

        // The popup's copies of the group count and total are set from the current values;
        // showPopWindow refreshes the total again.
        tv_number.setText(rectionGoods.size() + "");
        tv_money.setText(tv_money_all.getText().toString().trim());


        /***********选中输入框**********/
        et_content.setOnKeyListener(new View.OnKeyListener() {
            // Only ACTION_DOWN is handled, so one press searches once.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 回车键按下时查找商品
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter triggers a search only when the trimmed text is longer than 4
                    // characters. For example, "12345" searches and "1234" does not. The box is
                    // cleared either way.
                    String scanResult = et_content.getText().toString()
                            .trim();

                    //查找商品
                    if (!TextUtils.isEmpty(scanResult) && scanResult.length() > 4) {
                        SearchGooods(scanResult);
                    }

                    et_content.setText("");
                    et_content.setSelection(0);

                    // Refocuses the box 300 ms later through message 357, unless onDestroy has
                    // already set Destory.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!Destory) {
                                handler.sendEmptyMessage(357);
                            }
                        }
                    }, 300);

                }

                // Returning false lets the EditText also handle the key.
                return false;
            }
        });

    }


    /**
     * Clear cart asks for confirmation only when the shared cart has items. Search from the button
     * accepts any non-empty text, with no length rule. Scan opens CaptureActivity with request
     * code 0 if camera permission is held, and asks for the permission otherwise.
     */
    @OnClick({R.id.tv_cleanCar, R.id.ll_agentOrder_bottom, R.id.tv_search, R.id.saomiao})
    public void mClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cleanCar:
                if (!Constant.buyGoodss.isEmpty()) {
                    CustomDialog deleteDia = new CustomDialog(TestActivity.this, "确定清空购物车", null, "取消", "确定", handler, 3000);
                    deleteDia.showDialog();
                }
                break;
            case R.id.ll_agentOrder_bottom: // 结算

                try {
                    // Exceptions from building or showing the checkout popup are ignored.
                    showPopWindow();
                } catch (Exception e) {
                }

                break;
            case R.id.tv_search://点击搜索
                if (!TextUtils.isEmpty(et_content.getText().toString())) {
                    SearchGooods(et_content.getText().toString().trim());
                } else {
                    Tools.showNewToast(this, "请输入查询内容");
                }
                break;
            case R.id.saomiao://扫描查询商品
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);

                } else {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }


    /**
     * Hides the checkout bar while a search popup is shown and shows it again afterwards.
     */
    private void setHidden(boolean hidden) {
        if (hidden) {
            ll_agentOrder_bottom.setVisibility(View.GONE);
        } else {
            ll_agentOrder_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the loading dialog 300 ms after message -3 and ignores any exception from dismiss.
     */
    private void FirstLoad() {
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {

                }

            }
        }, 300); // 延时300毫秒
    }

    /**
     * Dismisses every search popup created so far and shows the checkout bar again. The popup
     * fields are only ever assigned new windows, so later calls also reach windows that are
     * already closed.
     */
    private void HiddenPopu() {
        if (popupWindow != null) {
            try {
                setHidden(false);
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (popupWindow2 != null) {
            try {
                setHidden(false);
                popupWindow2.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (popupWindow3 != null) {
            try {
                setHidden(false);
                popupWindow3.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches on searchgoods.size(), the value its one caller passes. Fewer results raise the
     * popup higher: 1 result gives 4 bar heights, 4 results give 1.5 (a 100 px bar gives 150), and
     * 0 or 6 or more give one bar height.
     */
    private int setPopuHeight(int size) {
        int count = 0;

        switch (searchgoods.size()) {
            case 1:
                count = ll_agentOrder_bottom.getHeight() * 4;
                break;
            case 2:
                count = ll_agentOrder_bottom.getHeight() * 3;
                break;
            case 3:
                count = ll_agentOrder_bottom.getHeight() * 2;
                break;
            case 4:
                count = (int) (ll_agentOrder_bottom.getHeight() * 1.5);
                break;
            case 5:
                count = (int) (ll_agentOrder_bottom.getHeight() * 1.25);
                break;
            default:
                count = ll_agentOrder_bottom.getHeight();
                break;
        }

        return count;
    }

    /**
     * 获取集合中的商品的限购数量
     *
     * @param goodses
     */
    private void queryTodayLimit(List<Goods> goodses) {

        // Posts the selected goods as JSON with type "4", the default branch as branchNo and the
        // user's branch as dbranchNo. Constant.getAdmin() and Constant.getBranch() must be
        // non-null. The reply comes back as request 100.
        RequestParams params1 = new RequestParams();
        params1.add("token", Constant.getAdmin().getToken());
        params1.add("username", Constant.getAdmin().getUsername());
        params1.add("platform", "1");
        params1.add("type", "4");//类型
        params1.add("data", getData(goodses));//商品信息
        params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
        params1.add("dbranchNo", Constant.getBranch().getBranchNo());

        Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1, this, 100, this);
    }


    /**
     * Builds one JSON object per item, joins them with commas and wraps them in brackets; two
     * items give "[{...},{...}]". The list needs at least one item, because otherwise substring(0,
     * -1) throws. An item whose put throws is skipped.
     */
    private String getData(List<Goods> goodses) {
        StringBuffer sb = new StringBuffer();

        for (Goods goods : goodses) {
            JSONObject json = new JSONObject();
            try {
                json.put("itemNo", goods.getItemNo());
                json.put("price", goods.getPrice());
                json.put("limitedQty", goods.getLimitedQty() + "");
                json.put("qty", goods.getBuyCount() + "");

                // promotionSheetNo is left out when it starts with "FS" and buyflag is "-1"; every
                // other item sends it, even as null.
                if (goods.getPromotionSheetNo() != null
                        && goods.getPromotionSheetNo().startsWith("FS")
                        && ("-1".equals(goods.getBuyflag()))) {
                    // 不传促销单号
                } else {
                    json.put("promotionSheetNo", goods.getPromotionSheetNo());
                }
                sb.append(json + ",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Tools.i(TAG, " 准备参数 =["
                + sb.toString().substring(0, sb.toString().length() - 1) + "]");
        return "[" + sb.toString().substring(0, sb.toString().length() - 1) + "]";
    }


    /**
     * Removes zero-count items from the two temperature lists, then overwrites the BuyGoods table
     * with the item number and count of each remaining item. Direct-supplier goods are not saved.
     * Because these lists sit inside rectionGoods, the visible groups lose those items too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < normalGoodses.size(); i++) {
            if (normalGoodses.get(i).buyCount == 0) {
                // i-- makes the loop check the item that moved into slot i after the removal.
                normalGoodses.remove(i);
                i--;
            }
        }

        for (int i = 0; i < refrigerationGoodses.size(); i++) {
            if (refrigerationGoodses.get(i).buyCount == 0) {
                refrigerationGoodses.remove(i);
                i--;
            }
        }

        DataSupport.deleteAll(BuyGoods.class);
        List<BuyGoods> buyGoodses = new ArrayList<BuyGoods>();
        for (Goods goods : refrigerationGoodses) {
            buyGoodses.add(new BuyGoods(goods.getItemNo(), goods.getBuyCount()));
        }

        for (Goods goods : normalGoodses) {
            buyGoodses.add(new BuyGoods(goods.getItemNo(), goods.getBuyCount()));
        }

        DataSupport.saveAll(buyGoodses);
    }

    /**
     * 结算 跳转到支付界面
     */
    private void goToLast() {
        // Opens payment with the count, amount, stockType, transNo and the selected goods as a
        // Serializable list. supcustNo is read from the first item, so newGoods must not be empty.
        // The loading dialog is closed afterwards.
        Intent intent = new Intent(this, NewPay_Activity.class);

        intent.putExtra("countN", statecount);
        intent.putExtra("countM", statemonery);

        Tools.i(TAG, " 低温跳转 数量=" + statecount + " 金额=" + statemonery);

        intent.putExtra("stockType", stockType);
        intent.putExtra("transNo", transNo);
        Tools.i(TAG, " stockType=" + stockType + " transNo=" + transNo);

        intent.putExtra("supcustNo", newGoods.get(0).getSupcustNo());
        intent.putExtra("goodses", (Serializable) newGoods);

        Tools.i(TAG, "供应商编号 :" + newGoods.get(0).getSupcustNo());

        startActivity(intent);

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Handles the results of the checkout chain and the branch check. Any exception inside a case
     * is caught, so a malformed reply never reaches the caller.
     */
    @Override
    public void getNetData(int requestCode, String data) {

        switch (requestCode) {

            case 100:
                Tools.i(TAG, "请求网络成功---100--->:" + data);
                // The reply is parsed only when it contains "SD" and not "data":null; otherwise
                // the stock check starts straight away.
                if (!data.contains("\"data\":null") && data.contains("SD")) {
                    //解析
                    try {
                        int overLimit = 0; //是否超过了限购的标识
                        StringBuffer sb = new StringBuffer();
                        JSONObject json = new JSONObject(data);
                        JSONObject jsobject = json.getJSONObject("data");
                        JSONArray arraysSD = jsobject.getJSONArray("SD");

                        // Each SD entry is matched to a selected item by item number, and the
                        // allowance left today is compared with the item's buy count.
                        for (int m = 0; m < arraysSD.length(); m++) {
                            JSONObject ds = arraysSD.getJSONObject(m);
                            for (int n = 0; n < newGoods.size(); n++) {
                                Goods ge = newGoods.get(n);
                                 /*
            					 * 在这里把超过限购数的筛选出来
            					 */
                                if (ge.getItemNo().equals(ds.getString("itemNo"))) {
                                    // eg 限购4件 买了3件 最多还能买1件
                                    //下边是购买了多少件
                                    int qty = 0;
                                    // size and limitedQty may arrive as decimals, so the text is
                                    // cut at the last '.' before parseInt. Example: limitedQty
                                    // "5.0" → 5 and size "2.00" → 2, leaving 3; a buy count of 4
                                    // is over the limit.
                                    if (ds.getString("size").contains(".")) {
                                        qty = Integer
                                                .parseInt(ds.getString(
                                                        "size").substring(
                                                        0,
                                                        ds.getString("size").lastIndexOf(
                                                                ".")));
                                    } else {
                                        qty = Integer.parseInt(ds.getString("size"));
                                    }

                                    //下边是限购多少件
                                    int limitedQty = 0;
                                    if (ds.getString("limitedQty").contains(".")) {
                                        limitedQty = Integer
                                                .parseInt(ds.getString(
                                                        "limitedQty").substring(
                                                        0,
                                                        ds.getString("limitedQty").lastIndexOf(
                                                                ".")));
                                    } else {
                                        limitedQty = Integer
                                                .parseInt(ds.getString("limitedQty"));
                                    }

                                    int overCount = limitedQty - qty;

                                    if (ge.getBuyCount() > overCount) {
                                        overLimit = 1; //说明超过了限购数量
                                        sb.append(ge.getItemName() + " 今日限购数量" + limitedQty + " 您已购买" + qty + "\n");
                                    }

                                }
                            }
                        }

                        // If any item is over its limit, the loading dialog closes, a message
                        // lists the items and checkout stops. Otherwise checkout goes on to the
                        // stock check.
                        if (overLimit == 1) {
                            handler.sendEmptyMessage(DIALOG);
                            CustomDialog customDialog = new CustomDialog(TestActivity.this,
                                    sb.toString(), null, null, "我知道了", null, 0);
                            customDialog.showDialog();
                        } else {
                            queryStock(newGoods);  //直配校验
                        }

                    } catch (Exception e) {
                        // On a parse error the chain ends here without reaching queryStock or
                        // payment.
                        e.printStackTrace();
                        Log.i("click", "购物车查询促销限购数量解析错误");
                    }

                } else {

                    queryStock(newGoods);  //直配校验

                }
                break;
            // Stock check reply: a data array of itemNo and qty. For each row, the first selected
            // item with the same number is compared, and a shortfall is noted in the message and
            // in hashMap.
            case 200:
                Tools.i(TAG, "请求网络成功---200--->:" + data);

                StringBuffer sb = new StringBuffer();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONArray("data");
                    hashMap = new HashMap<>();

                    for (int i = 0; i < array.length(); i++) {
                        String itemNo = array.getJSONObject(i).getString("itemNo");
                        double stock = array.getJSONObject(i).getDouble("qty");
                        for (int j = 0; j < newGoods.size(); j++) {
                            if (newGoods.get(j).getItemNo().equals(itemNo)) {
                                if (newGoods.get(j).getBuyCount() > stock) {
                                    sb.append(newGoods.get(j).getItemName() + " 库存不足，您最多可购买: " + stock + "\n");
                                    hashMap.put(newGoods.get(j).getItemNo(), array.getJSONObject(i).getDouble("qty"));
                                }
                                break;
                            }

                        }
                    }

                    // A shortfall closes the loading dialog, shows the message and lowers counts
                    // instead of opening payment.
                    if (sb.length() > 0) {
                        handler.sendEmptyMessage(DIALOG);
                        // Removes the final newline from the message.
                        String mag = sb.toString().substring(0, sb.toString().length() - 1);

                        CustomDialog customDialog = new CustomDialog(TestActivity.this,
                                mag, null, null, "修改为可购买最大数量", null, 0);
                        customDialog.showDialog();

                        for (Map.Entry<String, Double> entry : hashMap.entrySet()) {

                            for (Goods goods : newGoods) {
                                if (goods.getItemNo().equals(entry.getKey())) {
                                    // Rounds stock down to a whole multiple of the supply spec,
                                    // then drops to 0 if the result is below the minimum supply
                                    // quantity. Example: stock 17.0 and spec 5 → 3 × 5 = 15; with
                                    // a minimum of 20 the count becomes 0.
                                    int stock = (int) ((entry.getValue() / goods.getSupplySpec())) * goods.getSupplySpec();

                                    if (stock < goods.getMinSupplyQty()) {
                                        stock = 0;
                                    }
                                    goods.setBuyCount(stock);
                                    // The new count is written to the grouped lists and to the
                                    // shared cart, then the list and total are rebuilt.
                                    refreshGoodsData(goods);
                                    refreshCacheGoodsData(goods);
                                    break;
                                }
                            }
                        }

                        refreshLayout();
                        refreshAllMoney();

                    } else {
                        // No shortfall means payment opens.
                        goToLast();
                    }

                } catch (Exception e) {
                    // A reply that cannot be parsed still leads to payment.
                    e.printStackTrace();
                    goToLast();
                    Tools.i(TAG, "校验库存失败!");
                }

                break;

            case 300:
                // Only a reply containing code "0" is parsed. A different default branch from the
                // cached one shows a dialog asking the user to log in again; nothing else changes
                // here.
                if (data.contains("\"code\":\"0\"")) {
                    try {
                        JSONObject json = new JSONObject(data);
                        JSONObject object = json.getJSONObject("data");
                        String defaultYHBranchInfo = object.getString("defaultYHBranchInfo");
                        if (!defaultYHBranchInfo.equals(Constant.getBranch().getDefaultYHBranchInfo())) {
                            CustomDialog dialog = new CustomDialog(this, "配送中心已改变，请重新登录", null, null, "确定", null, 8 * 1000);
                            dialog.showDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * Copies the new count to the first shared-cart item with the same item number.
     */
    private void refreshCacheGoodsData(Goods goods) {
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            if (goods.getItemNo().equals(Constant.buyGoodss.get(i).getItemNo())) {
                Constant.buyGoodss.get(i).setBuyCount(goods.getBuyCount());
                break;
            }
        }
    }

    /**
     * Copies the new count to the first grouped item with the same item number, scanning groups in
     * order.
     */
    private void refreshGoodsData(Goods goods) {
        for (int i = 0; i < rectionGoods.size(); i++) {
            for (int j = 0; j < rectionGoods.get(i).size(); j++) {
                if (goods.getItemNo().equals(rectionGoods.get(i).get(j).getItemNo())) {
                    rectionGoods.get(i).get(j).setBuyCount(goods.getBuyCount());
                    return;
                }
            }
        }
    }

    /**
     * Replaces the list with a new CustomListView over the current groups and headers. The list
     * gets the handler, so its actions arrive as messages.
     */
    private void refreshLayout() {
        ll_buycar.removeAllViews();
        CustomListView carList = new CustomListView(this, handler, rectionGoods,
                rectionCarPays);
        ll_buycar.addView(carList);
    }

    /**
     * 购物车商品变化后重新分组并刷新
     */
    private void reloadCar() {
        // Clears all grouping state before rerunning initData and formatContent, since both only
        // append. The list is made visible only when a group exists; an empty result leaves
        // visibility as it was.
        normalGoodses.clear();
        refrigerationGoodses.clear();
        rectionGoods.clear();
        rectionCarPays.clear();
        supcusts.clear();
        map_goods.clear();
        map_carpays.clear();
        initData();
        formatContent();
        refreshLayout();
        if (!rectionGoods.isEmpty()) {
            ll_buycar.setVisibility(View.VISIBLE);
            ll_data_no.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the total of all shared-cart goods, not only selected ones, into tv_money_all.
     */
    private void refreshAllMoney() {
        Tools.countPrice(Constant.buyGoodss, tv_money_all, null, 4);
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // For every failed request: the loading dialog closes, a toast appears and checkout stops.
        handler.sendEmptyMessage(DIALOG);
        Tools.showNewToast(TestActivity.this, "链接服务器失败");
    }

    /**
	 * 校验商品库存
	 *
	 * @param goodses
	 */
	private void queryStock(List<Goods> goodses) {
        // Sends only items with a count above 0 and delivery type "2", building the JSON text by
        // hand. Example: item A1 with count 3 → [{"itemNo":"A1","yhQty":"3"}]. If no item
        // qualifies, payment opens directly; otherwise the trailing comma is removed and the reply
        // comes back as request 200.
        StringBuffer iteNo = new StringBuffer();
	    for (int i = 0; i < goodses.size(); i++) {
			if (goodses.get(i).getBuyCount() > 0) {
				if("2".equals(goodses.get(i).getDeliveryType())){
					iteNo.append("{\"itemNo\":\"" + goodses.get(i).getItemNo() +"\",\"yhQty\":\"" +goodses.get(i).getBuyCount() +"\"},");
				}

			}
		}
        String itemNos;
        itemNos = iteNo.toString();
        if (itemNos.isEmpty()) {
            goToLast();
        } else {
            itemNos = itemNos.substring(0, iteNo.toString().length() - 1);
            RequestParams params = new RequestParams();
            params.add("token", Constant.getAdmin().getToken());
            params.add("username", Constant.getAdmin().getUsername());
            params.add("platform", "1");
            params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
            params.add("data", "[" + itemNos + "]");

            Asynce_NetWork.asyncHttpPost(Constant.validateStock, params, this, 200, this);

            Tools.i(TAG, " 校验库存 = " + params.toString().trim());

        }

    }


    /* 点击从弹出菜单选择 */
    public void showPopWindow() {

        // Builds a full-screen popup each time, listing rectionCarPays through Car_Pay_Adapter,
        // which gets the handler. popuView must already exist from formatContent. Tapping a row
        // only closes the popup.
        tv_money.setText(tv_money_all.getText().toString().trim());
        // 支付中心弹出框
        ListView Lv_popu = (ListView) popuView.findViewById(R.id.lv_pay);
        pay_adapter = new Car_Pay_Adapter(this, rectionCarPays, handler);

        Lv_popu.setAdapter(pay_adapter);
        Lv_popu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    if (popu != null) {
                        popu.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        popu = new PopupWindow(popuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        popu.setFocusable(true);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popu.setBackgroundDrawable(new BitmapDrawable());
        try {
            popu.showAtLocation(view, Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        } catch (Exception e1) {
        }
    }


    /**
     * Uses the sparse-array keys as row indexes in group position. It keeps rows 0 to size-1 that
     * exist in the array with getIscheck() equal to 0. Example: a 3-row group whose array holds
     * key 0 (ischeck 0) and key 2 (ischeck 1) gives only row 0.
     */
    public List<Goods> MapChangeList(SparseArray<Goods> array, int position) {
        List<Goods> goodsList = new ArrayList<>();
        for (int i = 0; i < rectionGoods.get(position).size(); i++) {
            if (array.get(i) != null && array.get(i).getIscheck() == 0) {
                goodsList.add(array.get(i));
            }
        }
        return goodsList;
    }

    /**
     * Starts the two analytics timers that the track calls in onStop close.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            SensorsDataAPI.sharedInstance(this).trackTimer("ShoppingCart");
            SensorsDataAPI.sharedInstance(this).trackTimer("ShoppingCart14");
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cart total, with "¥" removed, and the user name to both timed events. orderQty is
     * the number of groups in rectionGoods. Every exception is caught and only printed.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            double monery = Double.valueOf(tv_money_all.getText().toString().replace("¥",""));
            JSONObject properties = new JSONObject();
            properties.put("username", Constant.getAdmin().getUsername());
            properties.put("exitTime", Tools.getDate(System.currentTimeMillis()));
            //离开购物车时的总价
            properties.put("allPrice", monery);
            //购物车商品的品项数目
            properties.put("orderQty", rectionGoods.size());
            SensorsDataAPI.sharedInstance(this).track("ShoppingCart", properties);//属性 此处可以赋值任意需要的属性
            SensorsDataAPI.sharedInstance(this).track("ShoppingCart14", properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            //在数据格式不合法时会发生异常，并且会被忽略掉
            e.printStackTrace();
        } catch (Exception e) {
            //在数据格式不合法时会发生异常，并且会被忽略掉
            e.printStackTrace();
        }
    }

    /**
     * Looks for an exact item-number match in the shared cart first, and otherwise in the local
     * database. The image path only chooses between IMG and NOIMG. An empty result shows a toast
     * and no popup.
     */
    private void SearchGooods(String goodsitem) {
        searchgoods.clear();
        isexist = false;

        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            if (goodsitem.equals(Constant.buyGoodss.get(i).getItemNo())) {
                searchgoods.add(Constant.buyGoodss.get(i));
                isexist = true;
                break;
            }
        }

        if (!isexist) {
            // Replaces searchgoods with the list returned by the query, not the list cleared
            // above.
            searchgoods = DataSupport.where("itemNo=?", goodsitem).find(Goods.class);//从数据库查找
        }

        if (searchgoods.isEmpty()) {
            Tools.showNewToast(this, "无此商品，请重新输入商品编号");
        } else {
            String path = "";
            if (!TextUtils.isEmpty(searchgoods.get(0).getImageUrl())) {
                path = searchgoods.get(0).getImageUrl().replaceAll("-0",
                        "-1");
            } else {
                if (searchgoods.get(0).getPicUrl() != null
                        && searchgoods.get(0).getPicUrl().length() >= 7) {
                    // Uses the first 7 characters of picUrl with "-0" changed to "-1". Example:
                    // "abc-0.jpg" → "abc-0.j" → "abc-1.j". A picUrl shorter than 7 leaves the path
                    // empty.
                    String baseImage = searchgoods.get(0).getPicUrl()
                            .substring(0, 7)
                            .replaceAll("-0", "-1");
                    path = Constant.getBaseUrl()
                            + "/upload/images/bdItemInfo/"
                            + searchgoods.get(0).getItemNo() + "/"
                            + baseImage;
                }
            }

            if (!TextUtils.isEmpty(path)) {
                handler.sendEmptyMessage(IMG);
            } else {
                handler.sendEmptyMessage(NOIMG);
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the delayed refocus from posting 357 after the screen is gone.
        Destory = true;
        Tools.i(TAG, "onDestroy...");
    }

    /**
     * 接受扫描Activity的返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request code 0 is the scanner started from mClick. A cancelled scan returns no extras
        // and is ignored. Otherwise the "result" text is shown in the box and searched, with no
        // length check.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // 取消扫描时没有返回数据
                if (data == null || data.getExtras() == null) {
                    break;
                }
                String scanResult = data.getExtras()
                        .getString("result");
                et_content.setText(scanResult);
                //查找商品
                SearchGooods(scanResult);
                break;
        }
    }
}
