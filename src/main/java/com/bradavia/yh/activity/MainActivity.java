/*
 * Hosts the app's five bottom tabs and drives a chain of requests that refreshes the local goods
 * data. Tab switches keep one fragment per tab, created on first use and hidden or shown after
 * that. A refresh runs in a fixed order, each step started by the result or failure of the one
 * before it. First it fetches promotions (code 100), then stock (200), then pages of changed goods
 * (300), and the Goods table is rewritten page by page. Results are posted back to the main thread
 * through handler and passed on to the home and purchase fragments as message codes. The steps
 * share state through the Constant statics: buyGoodss, firstSpecialGoodses and gss.
 */
package com.bradavia.yh.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.tencent.bugly.crashreport.CrashReport;
import com.bradavia.yh.R;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.fragment.FragmentAll;
import com.bradavia.yh.fragment.FragmentHome;
import com.bradavia.yh.fragment.FragmentIndent;
import com.bradavia.yh.fragment.FragmentPurchase;
import com.bradavia.yh.fragment.FragmentReceive;
import com.bradavia.yh.utils.ActivityCollector;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.DateUtil;
import com.bradavia.yh.utils.ThreadPoolManager;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.utils.VersionUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MainActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface, FragmentAll.FromFragmentAll {
    private List<TextView> tvs;
    private List<ImageView> ivs;
    private List<LinearLayout> lls;
    /**
     * Index of the tab the user last clicked. The order is 0 home, 1 buy, 2 all (the centre tab),
     * 3 receive, 4 indent. It must match the order of the tvs, ivs and lls lists.
     */
    private int count=0;
    private FragmentManager fragmentManager;
    private FragmentHome fr_home;
    private FragmentPurchase fr_pur;
    private FragmentReceive fr_re;
    private FragmentIndent fr_indent;
    private FragmentAll fr_all;
    private SharedPreferences sp_user;
    private Gson gson=new Gson();
    public static long refreshTime;//首页每次加载 商品的时间
    private int pageIndext=0; //商品列表分页 第一页
    /**
     * Newest modifyDate found in the local Goods table, sent with each goods-page request. It is
     * read when message 1 is handled and stays empty while the table has no rows.
     */
    private String modifyDate="";
    private FragmentTransaction transaction;
    private VersionUpdate versionUpdate;

    @Override
    protected void setView() {
        CrashReport.setUserId("14@"+(Constant.getAdmin()==null?"": Constant.getAdmin().getUsername()));
        setContentView(R.layout.activity_main);
        IntentFilter interFilter = new IntentFilter();
        interFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        // ACTION_TIME_TICK is delivered once a minute to a receiver registered in code.
        registerReceiver(receiver, interFilter);
        String key="";
        try {
             // Any failure while reading the settings, such as getSystemSeting returning null,
             // leaves key empty, and MQConfig.init is still called.
             key=Constant.getSystemSeting().getMeiqiaKey();
        } catch (Exception e) {
            key="";
        }
        // The callback only records the outcome in Constant.MEIQIASTATE: 1 on success, 0 on
        // failure.
        MQConfig.init(this, key, new OnInitCallback() {
            @Override
            public void onSuccess(String status) {
                Constant.MEIQIASTATE=1;
            }
            @Override
            public void onFailure(int code, String message) {
                Constant.MEIQIASTATE=0;
            }
        });
    }

    @Override
    protected void initData() {
        // A version check is sent with request code 800. versionUpdate is set before each such
        // request, so getNetData can use it. When auto update is off, the "isUpdate" flag limits
        // the check to once, because the flag is written false right after the first check.
        sp_user=getSharedPreferences("user", MODE_PRIVATE);
        //自动更新
        if (Constant.getSystemSeting()!=null && "1".equals(Constant.getSystemSeting().getAutoUpdate())) {
            versionUpdate =new VersionUpdate(this);
            Asynce_NetWork.asyncHttpGet(Constant.getVersion, this,800);
        } else {
            //手动更新
            boolean isUpdate=sp_user.getBoolean("isUpdate", true);
            if (isUpdate) {
                versionUpdate =new VersionUpdate(this);
                Asynce_NetWork.asyncHttpGet(Constant.getVersion, this,800);
                sp_user.edit().putBoolean("isUpdate", false).apply();
            }
        }
        // Shows the home tab first. This creates fr_home through replace while the container holds
        // no other tab fragment.
        setTabSelection(0);
        // Rebuilds the in-memory cart only when it is empty. Each saved BuyGoods row is joined to
        // its Goods row by item number, and the saved buy count is copied onto it. A row with no
        // matching Goods is dropped.
        if(Constant.buyGoodss.isEmpty()){
            List<BuyGoods> buyGoodses = DataSupport.findAll(BuyGoods.class);
            for (BuyGoods buyGoods : buyGoodses) {
                List<Goods> listgoods = DataSupport.where("itemno = ?", buyGoods.getItemNo()).find(Goods.class);
                if(!listgoods.isEmpty()){
                    Goods goods = listgoods.get(0);
                    goods.setBuyCount(buyGoods.getBuyCount());
                    Constant.buyGoodss.add(goods);
                }
            }
            if(!"2".equals("14")) {
                Constant.buyGoodss= Tools.filteGoods(Constant.buyGoodss);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent() call below return the new intent rather than the one
        // that first started the activity.
        setIntent(intent);
        String str=getIntent().getStringExtra("forward");
        // The "forward" extra opens the purchase tab and passes 1 on to fr_pur.toCaigou through
        // toFragment.
        if(str!=null&&str.equals("forward")){//更改页面显示
            toFragment(1, 1);
        }
    }

    @Override
    protected void formatContent() {
        // Starts the promotion, stock and goods refresh chain, or only a delayed fragment
        // notification if the last refresh was under 60 seconds ago.
        updateGoods();
    }

    /**
     * Resets every tab to its unselected look. Index 2 has no TextView (tvs holds null there), so
     * the centre tab is greyed through its LinearLayout background instead.
     */
    private void initColor() {
        for(int i=0;i<tvs.size();i++){
            if(i!=2){
                tvs.get(i).setTextColor(getResources().getColor(R.color.gray));
            }
        }
        ivs.get(0).setImageResource(R.drawable.home_gray);
        ivs.get(1).setImageResource(R.drawable.buy_gray);
        lls.get(2).setBackgroundResource(R.drawable.round_gray);
        ivs.get(3).setImageResource(R.drawable.net_gray);
        ivs.get(4).setImageResource(R.drawable.main_gray);

    }
    /**
     * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
     * always shows the prompt.
     */
    private long time;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
            long ct=System.currentTimeMillis();
            // A second back press within 3000 ms exits the whole app. Otherwise the press is
            // consumed (returns true) and the prompt is shown. For example, presses at t=10000 and
            // t=12000 exit; presses at t=10000 and t=14000 prompt again.
            if(ct-time>3000){
                Tools.toast(this, "再按一次退出");
                time=System.currentTimeMillis();
                b=true;
            }else{
                ActivityCollector.exit();
                System.exit(0);
                b= false;
            }
        }else{
            b=super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Maps the clicked bar item to a tab index and an analytics page name. It switches tabs, and
     * for the home or buy tab it refreshes when the last refresh is more than 60 s old. Finally it
     * sends two analytics events and hides the keyboard.
     */
    @Override
    public void onClick(View v) {
        String page="";
        switch (v.getId()) {
            case R.id.ll_home:
                page="homePage";
                count=0;
                break;
            case R.id.ll_buy:
                page="buyPage";
                count=1;
                break;
            case R.id.ll_receive:
                page="netOrderPage";
                count=3;
                break;
            case R.id.ll_indent:
                page="mainPage";
                count=4;
                break;
            case R.id.ll_all:
                page="allPage";
                count=2;
                break;
        }
        setTabSelection(count);
        if(count!=2){
            tvs.get(count).setTextColor(getResources().getColor(R.color.blue_text));
        }else{
            lls.get(count).setBackgroundResource(R.drawable.round_blue);
        }
        // refreshTime is set when message 1 is handled. A click on tab 0 or 1 at refreshTime +
        // 61000 ms calls updateGoods, while a click at refreshTime + 30000 ms does not.
        if((count==1||count==0) &&(System.currentTimeMillis()-refreshTime)>60000){
            updateGoods();
        }
        // Any exception, including a null admin from Constant.getAdmin(), is caught and printed,
        // so a failed event never stops the click from being handled.
        try {
            JSONObject properties = new JSONObject();
            properties.put("username", Constant.getAdmin().getUsername());
            properties.put("clickTime", Tools.getDate(System.currentTimeMillis()));
            properties.put("pages",page);
            SensorsDataAPI.sharedInstance(MainActivity.this).track("AppBar", properties);
            SensorsDataAPI.sharedInstance(MainActivity.this).track("AppBar"+"14", properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        offKeyboard();
    }

    @Override
    protected void initView() {
        /**************************** 底部*************************************/
        tvs = new ArrayList<TextView>();
        tvs.add((TextView) findViewById(R.id.tv_home));
        tvs.add((TextView) findViewById(R.id.tv_buy));
        // Placeholder that keeps indices aligned with ivs and lls. The centre tab has no TextView,
        // and code that walks tvs must skip index 2.
        tvs.add(null);
        tvs.add((TextView) findViewById(R.id.tv_receive));
        tvs.add((TextView) findViewById(R.id.tv_indent));
        ivs=new ArrayList<ImageView>();
        ivs.add((ImageView) findViewById(R.id.iv_home));
        ivs.add((ImageView) findViewById(R.id.iv_buy));
        ivs.add((ImageView) findViewById(R.id.iv_all));
        ivs.add((ImageView) findViewById(R.id.iv_receive));
        ivs.add((ImageView) findViewById(R.id.iv_indent));
        lls=new ArrayList<LinearLayout>();
        lls.add((LinearLayout) findViewById(R.id.ll_home));
        lls.add((LinearLayout) findViewById(R.id.ll_buy));
        lls.add((LinearLayout) findViewById(R.id.ll_all));
        lls.add((LinearLayout) findViewById(R.id.ll_receive));
        lls.add((LinearLayout) findViewById(R.id.ll_indent));
        // Each tab item uses this activity as its listener, so onClick dispatches on the view id.
        for (LinearLayout ll : lls) {
            ll.setOnClickListener(this);
        }

        fragmentManager =getFragmentManager();
    }

    // 根据传入的index参数来设置选择的tab

    private void setTabSelection(int index) {
        // Clears all highlights and hides every fragment created so far. The selected tab is then
        // highlighted and its fragment created with the transaction or shown.
        initColor();
        transaction =fragmentManager.beginTransaction();
        hideFragments(transaction);//隐藏所有fragment
        // 每个tab页对应的fragment和tab的图片文字变换
        switch (index) {
            case 0:
                tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
                ivs.get(index).setImageResource(R.drawable.home_blue);
                if (fr_home == null) {
                    fr_home =new FragmentHome();
                    // replace removes any fragment already in R.id.content. The other tabs use
                    // add, so fragments added earlier stay in the container and are only hidden.
                    transaction.replace(R.id.content, fr_home);
                } else {
                    transaction.show(fr_home);
                }
                break;

            case 1:
                tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
                ivs.get(index).setImageResource(R.drawable.buy_blue);
                if (fr_pur == null) {
                    fr_pur =new FragmentPurchase();
                    transaction.add(R.id.content, fr_pur);
                } else {
                    transaction.show(fr_pur);
                }
                break;
            case 2:
                lls.get(index).setBackgroundResource(R.drawable.round_blue);
                if (fr_all == null) {
                    fr_all =new FragmentAll();
                    transaction.add(R.id.content, fr_all);
                } else {
                    transaction.show(fr_all);
                }
                break;
            case 3:
                tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
                ivs.get(index).setImageResource(R.drawable.net_blue);
                if (fr_re == null) {
                    fr_re =new FragmentReceive();
                    transaction.add(R.id.content, fr_re);
                } else {
                    transaction.show(fr_re);
                }
                break;
            case 4:
                tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
                ivs.get(4).setImageResource(R.drawable.main_blue);
                if (fr_indent == null) {
                    fr_indent =new FragmentIndent();
                    transaction.add(R.id.content, fr_indent);
                } else {
                    transaction.show(fr_indent);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved. In that case the change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides only fragments that have been created. A null field means that tab was never opened.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fr_all != null) {
            transaction.hide(fr_all);
        }
        if (fr_home != null) {
            transaction.hide(fr_home);

        }
        if (fr_indent != null) {
            transaction.hide(fr_indent);

        }
        if (fr_pur != null) {
            transaction.hide(fr_pur);
        }
        if (fr_re != null) {
            transaction.hide(fr_re);
        }
    }

    @Override
    public void offKeyboard() {
        // peekDecorView returns null if the window has no decor view yet, and in that case there
        // is nothing to hide the keyboard from.
        View view=MainActivity.this.getWindow().peekDecorView();
        if(view!=null){
            InputMethodManager inputmanger= (InputMethodManager)MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Dispatches the response of each request code. Code 800 compares versions; 100 parses
     * promotions on the calling thread; 200 and 300 parse on the thread pool. Each parsing step
     * posts the next step through handler, even when parsing fails.
     */
    @Override
    public void getNetData(int requestCode, final String data) {
        // Checks the raw text for a "code":"0" substring before parsing. Any parsing error below
        // is swallowed and no update is offered.
        if(requestCode==800&&data.contains("\"code\":\"0\"")){
            try {
                JSONObject json=new JSONObject(data);
                JSONArray array=json.getJSONArray("data");
                // Relies on the order of the data array: index 0 holds the version name, 1 the
                // update message and 2 the download URL.
                String visitionName = array.getJSONObject(0).getString("value");
                String upDateMessage= array.getJSONObject(1).getString("value");
                String upDateUrl= array.getJSONObject(2).getString("value");
                String appVerson= Tools.getAppVerson(this);
                // Any difference from the installed version triggers the update, not only a higher
                // one.
                if(!appVerson.equals(visitionName)){
                    versionUpdate.upDataApp(upDateUrl,upDateMessage);
                }
            } catch (Exception e) {}
        }
        if(requestCode==100){
            final List<Goods> allFirstSpecialGoodses = new ArrayList<>();
                List<Goods> canFirstSpecialGoodses = new ArrayList<>();
                try {
                    JSONObject jb = new JSONObject(data);
                    JSONObject json = jb.getJSONObject("data");
                    JSONArray array = json.getJSONArray("FS");
                    for (int i = 0; i < array.length(); i++) {
                        String itemNo = array.getJSONObject(i).getString("itemNo");
                        String buyflag = array.getJSONObject(i).getString("buyflag");
                        String fsPromotionSheetNo = array.getJSONObject(i).getString("promotionSheetNo");
                        double promotionPrice = array.getJSONObject(i).getDouble("promotionPrice");
                        // Only items already in the local Goods table are kept. An item number
                        // with no local row is skipped by continue.
                        List<Goods> listgoods = DataSupport.where("itemno = ?", itemNo).find(Goods.class);
                        Goods goods;
                        if (!listgoods.isEmpty()) {
                            goods = listgoods.get(0);
                        } else {
                            continue;
                        }
                        goods.setFsPromotionSheetNo(fsPromotionSheetNo);
                        goods.setBuyflag(buyflag);
                        goods.setPromotionPrice(Tools.getDouble2(promotionPrice));
                        allFirstSpecialGoodses.add(goods);
                    }
                    if("2".equals("14")) {
                        canFirstSpecialGoodses = allFirstSpecialGoodses;
                    }else{
                        canFirstSpecialGoodses = Tools.filteGoods(allFirstSpecialGoodses);
                    }
                    // An empty filtered list leaves the previous firstSpecialGoodses untouched.
                    // Otherwise the list is replaced by the entries whose buyflag is "0".
                    if (!canFirstSpecialGoodses.isEmpty()) {
                        Constant.firstSpecialGoodses.clear();
                        for (int i = 0; i < canFirstSpecialGoodses.size(); i++) {
                            if ("0".equals(canFirstSpecialGoodses.get(i).getBuyflag())) {
                                Constant.firstSpecialGoodses.add(canFirstSpecialGoodses.get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.i("haha","MainActivity   首单特价商品解析失败");
                } finally {
                    // Sent in finally, so the stock request (message 1) follows even when the
                    // promotion data fails to parse.
                    handler.sendEmptyMessage(1);
                }
        }
        if(requestCode==200){
            // Runs on the thread pool, and message 0 is sent back to the main-thread handler once
            // the stock map is filled.
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject=new JSONObject(data);
                        JSONArray gs=jsonObject.getJSONArray("data");
                        for (int i = 0; i < gs.length(); i++) {
                            JSONObject stock = gs.getJSONObject(i);
                            String itemNo = stock.getString("itemNo");
                            String stockQty = stock.getString("stockQty");
                            // Stores each stock quantity as a string keyed by item number. A
                            // repeated itemNo overwrites the earlier entry.
                            Constant.gss.put(itemNo,stockQty);
                        }
                    } catch (Exception e) {
                    }finally {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
        // Syncs the goods page off the main thread, because updataGoods deletes from and saves to
        // the database.
        if(requestCode==300){ //同步商品信息接口
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    updataGoods(data);
                }

            });
        }
    }
    /**
     * On failure the chain still moves on, so one failed step does not stop the rest. A failed
     * stock request (200) still requests goods (message 0), and a failed promotion request (100)
     * still requests stock (message 1). A failed goods request (300) only tells the fragments to
     * finish their loading state.
     */
    @Override
    public void requestDefeated(int requestCode, String data) {
        if(requestCode==300){ //同步商品信息接口
            if(fr_pur!=null){
                fr_pur.handler.sendEmptyMessage(4);
                fr_pur.handler.sendEmptyMessage(6);
            }
            if (fr_home!=null) {
                fr_home.handler.sendEmptyMessage(0);
            }
        }
        if(requestCode==200){
            handler.sendEmptyMessage(0);
        }
        if(requestCode==100){
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Created on the thread that builds the activity, which is the main thread. This lets
     * background tasks post back with sendEmptyMessage. Message 0 requests one goods page (code
     * 300), and message 1 prepares and sends the stock request (code 200).
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    RequestParams params = new RequestParams();
                    params.add("username",Constant.getAdmin().getUsername());
                    params.add("token",Constant.getAdmin().getToken());
                    params.add("branchNo",Constant.getAdmin().getBranchNo());
                    params.add("platform","1");
                    params.add("condition", null);
                    // pageIndext is sent as the page index; message 1 sets it to 0 for the first request.
                    params.add("pageIndex", String.valueOf(pageIndext));
                    // The page size 999 is also the test in updataGoods for whether another page
                    // follows, so the two values must stay equal.
                    params.add("pageSize", "999");
                    params.add("modifyDate", modifyDate);
                    Asynce_NetWork.asyncHttpPost(Constant.itemSearch, params, MainActivity.this, 300, MainActivity.this);
                    break;
                case 1:
                    // Reads the newest modifyDate among local goods, so only goods changed since
                    // then are requested.
                    List<Goods> goodses = DataSupport.order("modifyDate desc").limit(1).find(Goods.class);
                    if (!goodses.isEmpty()) {
                        modifyDate = goodses.get(0).getModifyDate();
                    }
                    // Resets paging to the first page and records this moment as the refresh time
                    // that updateGoods and onClick compare against.
                    pageIndext=0;
                    refreshTime=System.currentTimeMillis();
                    RequestParams params1 = new RequestParams();
                    params1.add("token", Constant.getAdmin().getToken());
                    params1.add("username", Constant.getAdmin().getUsername());
                    params1.add("platform","1");
                    params1.add("branchNo",Constant.getBranch().getDefaultYHBranchInfo());
                    Asynce_NetWork.asyncHttpPost(Constant.getAvailableStock,params1,MainActivity.this,200,MainActivity.this);
                    break;
            }
        }
    };

    /**
     * Tells the home and purchase fragments to start loading (message 1). Then it either starts
     * the request chain with the promotion query (code 100), or ends the refresh early when one
     * ran within the last 60 s.
     */
    public void updateGoods(){
        if (fr_home!=null) {
            fr_home.handler.sendEmptyMessage(1);
        }
        if(fr_pur!=null){
            fr_pur.handler.sendEmptyMessage(1);
        }
        if((System.currentTimeMillis()-refreshTime)<60000){
            // Within the 60 s window no request is sent. After 2 s the fragments get the same
            // finish messages a real refresh would send, so their loading state ends.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (fr_home!=null) {
                        fr_home.handler.sendEmptyMessage(0);
                    }
                    if(fr_pur!=null){
                        fr_pur.handler.sendEmptyMessage(4);
                        fr_pur.handler.sendEmptyMessage(6);
                    }
                }
            },2000);
            return;
        }
        final RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("type", "5");
        params.add("branchNo",Constant.getBranch().getDefaultYHBranchInfo());
        params.add("dbranchNo",Constant.getBranch().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params, this, 100, this);
    }
    /**
     * Runs on a pool thread with one page of goods. Every item number in the page is deleted from
     * the Goods table, and only the entries to keep are saved back. The cart in Constant.buyGoodss
     * is updated to match. A full page requests the next one; otherwise the promotion data is
     * merged into the cart and the fragments are told to redraw.
     */
    private void updataGoods(final String data) {
        List<Goods> saveGoodses=new ArrayList<>();
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            JSONArray array = json.getJSONArray("data");
            long start= System.currentTimeMillis();
            Log.i("xixi","商品数量"+array.length());
            // conditions[0] 为 where 子句，其余为 itemNo 参数
            String[] conditions = new String[array.length()+1];
            // Builds one placeholder per item. For 3 items, "?,?,?," is trimmed to "?,?,?", and
            // conditions becomes {"itemno in (?,?,?)", a, b, c}. With 0 items conditions[0] stays
            // null, and the delete below is skipped.
            StringBuffer sb=new StringBuffer();
            for(int i=0;i<array.length();i++){
                sb.append("?,");
            }
            if(sb.length()>0) {
                String str = sb.toString();
                String wenhao = str.substring(0, str.length() - 1);
                conditions[0]="itemno in ("+wenhao+")";
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject re = array.getJSONObject(i);
                String itemNo = re.getString("itemNo");
                conditions[i+1]=itemNo;
                // An item is kept when pubStatus is "0" and deliveryType is not "1". A matching
                // cart entry is replaced by the new Goods object and keeps its buy count.
                if("0".equals(re.getString("pubStatus"))&&(!"1".equals(re.getString("deliveryType")))) {
                    Goods goods= gson.fromJson(re.toString(), Goods.class);
                    saveGoodses.add(goods);
                    for (int j = 0; j < Constant.buyGoodss.size(); j++) {
                        if (itemNo.equals(Constant.buyGoodss.get(j).getItemNo())) {
                            int buyCount=Constant.buyGoodss.get(j).getBuyCount();
                            // Removing at j and then breaking is fine because the loop stops right
                            // away. The new object is appended, so the item moves to the end of
                            // the cart.
                            Constant.buyGoodss.remove(j);
                            goods.setBuyCount(buyCount);
                            Constant.buyGoodss.add(goods);
                            break;
                        }
                    }
                    }else if(("1".equals(re.getString("pubStatus"))||"1".equals(re.getString("deliveryType")))&&!Constant.buyGoodss.isEmpty()) {
                    // An item with pubStatus "1" or deliveryType "1" is removed from the cart and
                    // from the saved BuyGoods rows. Its Goods row is still deleted below and not
                    // saved again.
                    for (int j=0;j< Constant.buyGoodss.size();j++){
                        if (itemNo.equals(Constant.buyGoodss.get(j).getItemNo())) {
                            Constant.buyGoodss.remove(j);
                            DataSupport.deleteAll(BuyGoods.class, "itemno = ?", itemNo);
                            break;
                        }
                    }
                    }
            }
            // Deletes every item of this page, kept or not. saveAll then writes back only the kept
            // ones, so each page works as a replace.
            int deletedCount = array.length() == 0 ? 0 : DataSupport.deleteAll(Goods.class, conditions);
            Log.i("xixi","数据库删除成功：数量"+deletedCount);
            long delend= System.currentTimeMillis();
            Log.i("xixi","数据库删除用时"+(delend-start));
            long saveStart= System.currentTimeMillis();
            DataSupport.saveAll(saveGoodses);
            long saveEnd= System.currentTimeMillis();
            Log.i("xixi","数据库保存用时"+(saveEnd-saveStart));
            Log.i("xixi","数据总用时"+(System.currentTimeMillis()-start));
            // Exactly 999 rows means another page may follow. For example, page 0 with 999 rows
            // sets pageIndext to 1 and asks for page 1 through message 0, and a page with 998 rows
            // ends the loop.
            if(array.length()==999) {
                pageIndext++;
                handler.sendEmptyMessage(0);
            }else{
                //说明全部下载成功
                for(int i=0;i<Constant.buyGoodss.size();i++){
                    // After the last page, each cart item that has a first-order special entry
                    // gets its promotion sheet number, buy flag and two-decimal price.
                    for(int j=0;j<Constant.firstSpecialGoodses.size();j++){
                        Goods specialGoods = Constant.firstSpecialGoodses.get(j);
                        if(Constant.buyGoodss.get(i).getItemNo().equals(specialGoods.getItemNo())){
                            Constant.buyGoodss.get(i).setFsPromotionSheetNo(specialGoods.getFsPromotionSheetNo());
                            Constant.buyGoodss.get(i).setBuyflag(specialGoods.getBuyflag());
                            Constant.buyGoodss.get(i).setPromotionPrice(Tools.getDouble2(specialGoods.getPromotionPrice()));
                            break;
                        }
                    }
                }
                // The purchase fragment gets message 3 and the home fragment message 0 once all
                // pages are stored.
                if(fr_pur!=null){
                    fr_pur.handler.sendEmptyMessage(3);
                }
                if (fr_home!=null) {
                    fr_home.handler.sendEmptyMessage(0);
                }
            }
        } catch (Exception e) {
            // On a parsing or database error the same promotion merge runs. The purchase fragment
            // also gets message 4 before 3, so the fragments are still updated.
            Log.i("haha","增量更新同步商品解析错误");
            for(int i=0;i<Constant.buyGoodss.size();i++){
                for(int j=0;j<Constant.firstSpecialGoodses.size();j++){
                    Goods specialGoods = Constant.firstSpecialGoodses.get(j);
                    if(Constant.buyGoodss.get(i).getItemNo().equals(specialGoods.getItemNo())){
                        Constant.buyGoodss.get(i).setFsPromotionSheetNo(specialGoods.getFsPromotionSheetNo());
                        Constant.buyGoodss.get(i).setBuyflag(specialGoods.getBuyflag());
                        Constant.buyGoodss.get(i).setPromotionPrice(Tools.getDouble2(specialGoods.getPromotionPrice()));
                        break;
                    }
                }
            }
            if(fr_pur!=null){
                fr_pur.handler.sendEmptyMessage(4);
                fr_pur.handler.sendEmptyMessage(3);
            }
            if (fr_home!=null) {
                fr_home.handler.sendEmptyMessage(0);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in setView.
        unregisterReceiver(receiver);
    }
    /************************时间监听*********************/
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // With one tick a minute, the goods refresh runs once a day, when DateUtil.getTime for the
        // current moment equals "00:01".
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_TIME_TICK)){//每过一分钟更新
                String time=DateUtil.getTime(System.currentTimeMillis());
                if("00:01".equals(time)){
                    updateGoods();
                }
            }
        }
    };
    @Override
    public void toFragment(int index,int caigou){
        // setTabSelection(1) creates fr_pur when it is null; its transaction is run at once so that
        // fr_pur's views exist before toCaigou is called.
        setTabSelection(index);
        fragmentManager.executePendingTransactions();
        // Only the purchase tab has a sub-page to open. For any other index the tab is shown and
        // caigou is ignored.
        if(index==1)
            fr_pur.toCaigou(caigou);
    }

}
