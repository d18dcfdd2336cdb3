/*
 * Hosts a payment web page for one order. initData reads the order number from the launching
 * intent. formatContent posts it, with the signed-in account fields, to the payment endpoint, and
 * getNetData loads the returned url into the WebView; formatContent reads the bundle that initData
 * sets, so it must run after it. The page calls back through the "jsObj" bridge, where toActivity
 * either returns home or queries the order, saves the returned records locally and opens a screen
 * chosen by the last record's state. The back link stays hidden until a delayed handler message
 * reveals it.
 */
package com.bradavia.yh.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;
import com.bradavia.yh.view.MyWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 易宝支付界面
 *
 */
public class YeePayActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {
    private AlertDialog.Builder builder;
    private Bundle bundle;
    private String sheetNo;
    /**
     * Time in milliseconds of the last back press that showed the hint. It starts at 0, so the
     * first press always shows the hint.
     */
    private long count;
    private MyWebView wv;
    private LinearLayout ll_back;
    private Handler mHandler;
    private Gson gson = new Gson();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_yeepay);
        setTitleText("快捷支付");
    }

    @Override
    protected void initView() {
        //隐藏返回图标
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);
        //返回布局
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MainActivity.class, null);
            }
        });

        builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("正在提交定单单...");

        wv = (MyWebView) findViewById(R.id.wv);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setGeolocationEnabled(true);
        //设置背景颜色 透明
        wv.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // Page scripts reach JavaScriptObject as jsObj, so a call like jsObj.toActivity(false)
        // runs the order query from inside the page.
        wv.addJavascriptInterface(new JavaScriptObject(), "jsObj");
        // MyWebViewClient decides which links stay in this view and which are handed to the
        // system.
        wv.setWebViewClient(new MyWebViewClient());

        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    protected void initData() {
        bundle = getIntent().getExtras();
        // The order number is sent as out_trade_no in the payment request and as sheetNo in the
        // later order query.
        sheetNo = bundle.getString("sheetNo");

        //显示返回布局
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ll_back.setVisibility(View.VISIBLE);
            }
        };
        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // 延迟30分钟执行
        mHandler.postDelayed(mRunnable, 1800000);
    }


    @Override
    protected void formatContent() {
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        params.add("out_trade_no", sheetNo);
        // The goods name gets "..." appended, so "Rice" is sent as "Rice...".
        params.add("msg", bundle.getString("goodsName") + "...");
        // The reply comes back to getNetData with request code 200, which is how it is told apart
        // there.
        Asynce_NetWork.asyncHttpPost(Constant.yeepay, params, this, 200, this);

    }

    @Override
    public void getNetData(int requestCode, String data) {
        // Success is found by searching the raw text for "code":"0" rather than by parsing the
        // JSON, so a reply with different spacing around the colon takes the error branch.
        if (requestCode == 200 && data.contains("\"code\":\"0\"")) {
            try {
                JSONObject jsonOb = new JSONObject(data);
                jsonOb = jsonOb.getJSONObject("data");
                final String url = jsonOb.getString("url");
                wv.loadUrl(url);
            } catch (Exception e) {
                // Any parse failure lands here and shows a toast, for example when data or url is
                // missing.
                Tools.showNewToast(this, "链接易宝支付失败");
            }
        } else if (!data.contains("\"code\":\"0\"")) {
            try {
                JSONObject jsonOb = new JSONObject(data);
                String message = jsonOb.getString("message");
                Tools.showNewToast(this, message);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        Tools.showNewToast(this, "链接服务器失败！");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so the 30-minute reveal cannot
        // fire after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {// 返回键
            // For example, a press at 10000 ms with count 0 gives 10000 > 3000, so the hint is
            // shown and count becomes 10000. A second press at 12000 ms gives 2000, which opens
            // MainActivity.
            if (System.currentTimeMillis() - count > 3 * 1000) {
                Tools.toast(this, "再按一次回到首页");
                count = System.currentTimeMillis();
            } else {
                openActivity(MainActivity.class, null);
            }
            // Consuming the key means back never finishes this activity directly.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("url","地址："+url);
            // Links containing platformapi/startapp are parsed as intent URIs and launched outside
            // the app. http and https links load in this view, and anything else falls through to
            // the WebView.
            if (url.contains("platformapi/startapp")) {
                try {
                    Intent intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector makes the intent
                    // resolve by its action and data, as a browser link would, not by a named
                    // component.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception ex) {
                    Tools.showNewToast(YeePayActivity.this, "无法打开支付应用");
                }
            } else if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
            } else {
                // Returning false lets the WebView handle the URL itself.
                return false;
            }
            return true;
        }

        /**
         * 在开始加载网页时会回调
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // This keeps the default WebViewClient handling, which cancels the load on an SSL
            // error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * The bridge object is also its own HTTP callback, so order-query replies arrive in its
     * getNetData, not in the activity's.
     */
    class JavaScriptObject implements Asynce_NetWork.AsynceHttpInterface{
        @JavascriptInterface
        public void toActivity(boolean isMainActivity) {

            Log.i("haha", "跳转Activity");
            if (isMainActivity) {
                openActivity(MainActivity.class, null);
            } else {
                RequestParams params3 = new RequestParams();
                params3.add("token",Constant.getAdmin().getToken());
                params3.add("username",Constant.getAdmin().getUsername());
                params3.add("platform","1");
                params3.add("modifyDate",null);
                params3.add("sheetNo",sheetNo);
                params3.add("branchNo",Constant.getAdmin().getBranchNo());
                // This uses request code 100, with this bridge object as the receiver of the
                // reply.
                Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params3, this,100, YeePayActivity.this);
            }
        }

        @Override
        public void getNetData(int requestCode, String data) {
            if(data.contains("\"code\":\"0\"")){
                Master master=null;
                try {
                    JSONObject jsonob=new JSONObject(data);
                    JSONArray arr= jsonob.getJSONArray("data");
                    for (int i=0;i<arr.length();i++){
                        jsonob=arr.getJSONObject(i);
                        master=gson.fromJson(jsonob.toString(),Master.class);
                        // Rows with the same order number are deleted before saving, so querying
                        // the same order again replaces the row instead of adding a duplicate.
                        DataSupport.deleteAll(Master.class,"orderno = ?",master.getOrderNo());
                        master.save();
                    }
                    // master holds the last array element. If the array is empty it stays null,
                    // the state check throws, and the catch shows the query-failed toast.
                    Intent intent;
                    // Order state "3" or "5" opens B2BReceiveActivity. Every other state opens
                    // B2BOrderActivity.
                    if ("3".equals(master.getOrderState()) || "5".equals(master.getOrderState())) {
                        intent = new Intent(YeePayActivity.this, B2BReceiveActivity.class);
                    } else {
                        intent = new Intent(YeePayActivity.this, B2BOrderActivity.class);
                    }
                    intent.putExtra("master", master);
                    YeePayActivity.this.startActivity(intent);
                } catch (Exception e) {
                    Log.i("haha","解析错误");
                    Tools.showNewToast(YeePayActivity.this, "订单查询失败！");
                }
            }else if(data.contains("\"code\":\"-3\"")){
                new CustomDialog(YeePayActivity.this,
                        "账号在别的地方登录，请重登录！", null, null,
                        "我知道了", null, 0).showDialog();
            }else{
                Tools.showNewToast(YeePayActivity.this, "订单查询失败！");
            }
        }

        @Override
        public void requestDefeated(int requestCode, String data) {
            Tools.showNewToast(YeePayActivity.this,"链接服务器失败！");
        }
    }

}
