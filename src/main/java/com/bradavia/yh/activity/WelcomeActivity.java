/*
 * Splash screen that fixes the server address, stores it, and then either logs in automatically
 * with saved credentials or sends the user to the login screen. initView sets the base URLs and
 * the push client id. initData downloads an ad picture into bm on a pool thread, and formatContent
 * checks bm two seconds later: it either shows the ad with a five-second skip countdown or moves
 * on at once. jump posts a login request (code 100); on success admin, branch and yhBranch are
 * stored, then downLoadGoods posts the category (300) and settings (900) requests, and the 300
 * reply calls open() to leave for the login or main screen.
 */
package com.bradavia.yh.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.yh.R;
import com.bradavia.yh.entity.Admin;
import com.bradavia.yh.entity.Branch;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.ChildGoodsCls;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.MyUrl;
import com.bradavia.yh.entity.ParentGoodsCls;
import com.bradavia.yh.entity.SupcustCls;
import com.bradavia.yh.entity.SystemSeting;
import com.bradavia.yh.entity.YhBranch;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ThreadPoolManager;
import com.bradavia.yh.utils.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

//启动页面
public class WelcomeActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {

    private ImageView iv_picture;
    private TextView tv_jump;
    /**
     * Push client id, filled in initView and saved under "deviceId" in the "user" preferences.
     */
    private String deviceId;
    /**
     * Preferences file "user": holds the saved login (user, passWord), deviceId, an optional
     * server override under url, and the defaultYHBranchInfo that the cached goods belong to.
     */
    private SharedPreferences sp;
    /**
     * Host with optional port, chosen in initView and used only when no url is saved in
     * preferences.
     */
    private String serviceUrl;
    private Gson gson = new Gson();
    /**
     * Seconds left on the skip countdown; message 3 decrements it, and it is reset to 5 once it
     * reaches zero.
     */
    private int time = 5;
    /**
     * Ad picture written by the pool thread in initData and read on the timer thread in
     * formatContent; null means the download failed or had not finished after two seconds.
     */
    private Bitmap bm;
    /**
     * Ad host prefix, set only in the channel branch that compares "8".
     */
    private String ADUrl;
    /**
     * Countdown timer created when the ad is shown; the skip button and the last tick cancel it.
     */
    private Timer t;
    @Override
    protected void setView() {
        // The push SDK is initialised here, before initView asks it for a client id.
        setContentView(R.layout.activity_welcome);
        //初始化个推
        PushManager.getInstance().initialize(this);
    }

    @Override
    protected void initView() {
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        tv_jump = (TextView) findViewById(R.id.tv_jump);
        // Skipping stops the countdown and drops any pending tick, so message 3 does not run
        // jump() a second time.
        tv_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.cancel();
                handler.removeMessages(3);
                jump();
            }
        });

        // 按渠道号选择服务器地址和启动图
        if ("1".equals("14")) {
            serviceUrl = "host1.example/gold";
            iv_picture.setImageResource(R.drawable.welcome1);
        } else if ("2".equals("14")) {
            serviceUrl = "host2.example";
            iv_picture.setImageResource(R.drawable.welcome2);
        } else if ("3".equals("14")) {
            serviceUrl = "host3.example";
            iv_picture.setImageResource(R.drawable.welcome3);
        } else if ("4".equals("14")) {
            serviceUrl = "203.0.113.4";
            iv_picture.setImageResource(R.drawable.welcome4);
        } else if ("5".equals("14")) {
            serviceUrl = "host5.example";
            iv_picture.setImageResource(R.drawable.welcome5);
        } else if ("6".equals("14")) {
            serviceUrl = "203.0.113.6";
            iv_picture.setImageResource(R.drawable.welcome6);
        } else if ("7".equals("14")) {
            serviceUrl = "host7.example";
            iv_picture.setImageResource(R.drawable.welcome7);
        } else if ("8".equals("14")) {
            ADUrl = "http://admin.host8.example";
            serviceUrl = "host8.example";
            iv_picture.setImageResource(R.drawable.welcome8);
        } else if ("9".equals("14")) {
            serviceUrl = "b2b.host9.example";
            iv_picture.setImageResource(R.drawable.welcome9);
        } else if ("10".equals("14")) {
            serviceUrl = "host10.example:89";
            iv_picture.setImageResource(R.drawable.welcome10);
        }else if ("11".equals("14")) {
            serviceUrl = "host11.example";
            iv_picture.setImageResource(R.drawable.welcome11);
        }else if ("12".equals("14")) {
            serviceUrl = "203.0.113.12";
            iv_picture.setImageResource(R.drawable.welcome12);
        }else if ("13".equals("14")) {
            serviceUrl = "203.0.113.13:8080";
            iv_picture.setImageResource(R.drawable.welcome13);
        }else if ("14".equals("14")) {
            serviceUrl = "203.0.113.14:7086";
            iv_picture.setImageResource(R.drawable.welcome14);
        }
        sp = getSharedPreferences("user", MODE_PRIVATE);

        //获取设备标识
        if (deviceId == null || deviceId.length() <= 0) {
            // The id may not be ready right after initialize, so it is asked for up to ten times
            // in a row; if every call returns null, null is what gets saved.
            for (int i = 0; i < 10; i++) {
                deviceId = PushManager.getInstance().getClientid(this);
                if (deviceId != null) {
                    break;
                }
            }
        }
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("deviceId", deviceId);
        ed.apply();
        Constant.appBaseUrl = "http://" + sp.getString("url", serviceUrl) + "/app/app!";
        Constant.baseUrl = "http://" + sp.getString("url", serviceUrl);
        // Old rows are removed first, so the MyUrl table holds just the current pair.
        DataSupport.deleteAll(MyUrl.class);
        new MyUrl(Constant.appBaseUrl, Constant.baseUrl).save();
        Constant.setUrl(Constant.appBaseUrl);
    }

    @Override
    protected void initData() {
        // The download blocks on the network, so it runs on a pool thread; its result is only
        // picked up by the check in formatContent.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                bm = getLoadBitmap();
            }
        });
    }

    @Override
    protected void formatContent() {
        // This local timer is separate from the field t that the countdown uses.
        Timer t = new Timer();
        // After 2000 ms the timer thread hands the decision to the handler: message 1 if the ad
        // has loaded by then, or message 2, which goes straight to jump().
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if(bm!=null){
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(2);
                }

            }
        }, 2000);
    }

    private void jump() {
        // A stored user name means an earlier login; an empty or missing one goes straight to
        // LoginActivity.
        if (!sp.getString("user", "").equals("")) {
            // 发送网络请求 实现自动登录
            RequestParams params = new RequestParams();
            params.add("username", sp.getString("user", ""));
            params.add("password", sp.getString("passWord", ""));
            params.add("loginVersion", Tools.getAppVerson(this));
            params.add("deviceId", sp.getString("deviceId", PushManager.getInstance().getClientid(getApplicationContext())));
            // The reply arrives in getNetData or requestDefeated with request code 100.
            Asynce_NetWork.asyncHttpPost(Constant.userLogin, params, this, 100, this);
        } else {
            openActivity(LoginActivity.class, null);
            this.setOnback(this);
            finish();
        }
    }

    /**
     * Created on the main thread during construction, so timer threads post here and views are
     * only touched on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what==1){
                // Message 1 shows the ad and starts a tick every second, the first one without
                // delay.
                iv_picture.setImageBitmap(bm);
                tv_jump.setVisibility(View.VISIBLE);
                t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);
                    }
                }, 0, 1000);
            }else if(msg.what==2){
                jump();
            }else if(msg.what==3){
                // Worked ticks: time goes from 5 to 4, 3, 2 and 1 on the first four ticks, shown
                // as "4S跳过" and so on; the fifth tick reaches 0 and calls jump(), about four
                // seconds after the ad appears.
                time--;
                if(time>0){
                    tv_jump.setText(time + "S跳过");
                }else{
                    jump();
                    // The counter is reset and the timer cancelled so that no further tick repeats
                    // jump().
                    time=5;
                    tv_jump.setText("0S跳过");
                    t.cancel();
                }

            }
        };
    };

    /*
     * 从网络加载广告图片
     */
    public Bitmap getLoadBitmap() {
        // Any "b2b" in the base URL is replaced by "gold"; the ADUrl variant below applies only
        // when "8" equals "14", which it never does.
        String path = Constant.baseUrl.replace("b2b", "gold") + "/upload/images/sysLogo/adPic.jpg";
        if ("8".equals("14")) {
            path = ADUrl + "/upload/images/sysLogo/adPic.jpg";
        }
        Bitmap bm = null;
        InputStream in = null;
        Log.i("haha", path);
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(); // 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
            // Only a 200 response is decoded; other codes and any exception return null, which
            // makes formatContent skip the ad.
            if (conn.getResponseCode() == 200) {
                in = conn.getInputStream();
                Log.i("haha", "网络请求成功");
                // The first pass reads only the picture's size, without allocating pixels, so a
                // sample size can be chosen.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;// 只解析图片的边界
                BitmapFactory.decodeStream(in, null, opts);// 获取opts中图片的信息
                Point p = Tools.getPoint(this);// 获取手机屏幕分辨率
                // Integer division: a 2160x3840 picture on a 1080x1920 screen gives 2 and 2, while
                // a 3000x2000 picture gives 2 and 1.
                int wRatio = opts.outWidth / p.x;// 计算图片宽度和手机屏宽的比
                int hRatio = opts.outHeight / p.y;// 计算图片高度和手机屏高的比
                int ratio = 1;
                // When either ratio exceeds 1 the smaller of the two is used, so 2 and 1 gives 1
                // and no downscaling; when the picture is smaller than the screen both are 0 and
                // ratio stays 1.
                if (wRatio > ratio || hRatio > ratio) {
                    if (wRatio > hRatio) {
                        ratio = hRatio;
                    } else
                        ratio = wRatio;
                }
                // The bounds pass has used up the stream, so it is closed and a second connection
                // is opened to read the full picture with the chosen inSampleSize.
                in.close();// 关闭输入流,已将图片的信息存入了opts
                opts.inSampleSize = ratio;// 设置缩放比例
                opts.inJustDecodeBounds = false;// 将图片的内容解析出来
                conn = (HttpURLConnection) new URL(path).openConnection(); // 重新打开连接读取图片内容
                in = conn.getInputStream();
                bm = BitmapFactory.decodeStream(in, null, opts);
                Log.i("haha", "网络请求完成");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }


    /*
     * 下载商品信息
     */
    private void downLoadGoods() {
        // Both requests go out together and their replies arrive independently: 300 fills the
        // category tables and calls open(), and 900 stores the system settings; nothing here waits
        // for 900 before open() runs.
        RequestParams params1 = new RequestParams();
        params1.add("username", Constant.getAdmin().getUsername());
        params1.add("token", Constant.getAdmin().getToken());
        params1.add("branchNo", Constant.getBranch().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.searchItemCls, params1, this, 300, this);
        RequestParams params0 = new RequestParams();
        // Settings are requested for the branch's defaultYHBranchInfo, not its branchNo.
        params0.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
        Asynce_NetWork.asyncHttpPost(Constant.getCommonSetting, params0, this, 900, this);
    }

    private void open() {
        // Constant.toActivity is read only here: a value of 1 sends the user back to login, and
        // any other value to MainActivity.
        if (Constant.toActivity == 1) {
            openActivity(LoginActivity.class, null);
        } else {
            openActivity(MainActivity.class, null);
        }
        finish();
    }

    @Override
    public void getNetData(int requestCode, String data) {
        // 请求成功之后的状态处理 解析
        if (requestCode == 100) {
            // The result code is found by a substring match on the raw text; the JSON is parsed
            // only inside this branch.
            if (data.contains("\"code\":\"0\"")) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray arrays = json.getJSONArray("data");

                    // The data array is read by position: index 0 holds admin, 1 branch and 2
                    // yhBranch, and a missing key or index throws and ends in the catch below.
                    JSONObject admins = arrays.getJSONObject(0);
                    JSONObject admin = admins.getJSONObject("admin");
                    // 注意这里的json数据 的key一定要和实体类一一对应
                    Constant.setAdmin(gson.fromJson(admin.toString(), Admin.class));
                    // Each table is emptied before the freshly parsed object is saved, so it keeps
                    // a single row that matches the copy in Constant.
                    DataSupport.deleteAll(Admin.class);
                    Constant.getAdmin().save();

                    JSONObject branchs = arrays.getJSONObject(1);
                    JSONObject branch = branchs.getJSONObject("branch");

                    Log.i("haha", branch.getString("defaultYHBranchInfo"));
                    Constant.setBranch(gson.fromJson(branch.toString(), Branch.class));
                    DataSupport.deleteAll(Branch.class);
                    Constant.getBranch().save();

                    JSONObject yhBranchs = arrays.getJSONObject(2);
                    JSONObject yhBranch = yhBranchs.getJSONObject("yhBranch");
                    Constant.setYhBranch(gson.fromJson(yhBranch.toString(), YhBranch.class));
                    DataSupport.deleteAll(YhBranch.class);
                    Constant.getYhBranch().save();
                    // 判断 缓存的商品信息是否是当前帐号的 defaultYHBranchInfo
                    if (!Constant.getBranch().getDefaultYHBranchInfo().equals(sp.getString("defaultYHBranchInfo", ""))) {
                        // A different defaultYHBranchInfo means the cached goods and cart belong
                        // to another branch, so both tables are cleared and the new value is
                        // stored for the next comparison.
                        DataSupport.deleteAll(BuyGoods.class);
                        DataSupport.deleteAll(Goods.class);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("defaultYHBranchInfo", Constant.getBranch().getDefaultYHBranchInfo());
                        ed.apply();
                    }
                    // 数据采集
                    try {
                        // Analytics errors are caught here so they cannot stop the flow before
                        // downLoadGoods.
                        JSONObject properties = new JSONObject();
                        properties.put("username", Constant.getAdmin().getUsername());
                        properties.put("branchName", Constant.getAdmin().getBranchName());
                        properties.put("loginTime", Tools.getDate(System.currentTimeMillis()));
                        SensorsDataAPI.sharedInstance(this).track("UserLogin", properties);
                        SensorsDataAPI.sharedInstance(this).track("UserLogin14", properties);
                    } catch (InvalidDataException e) {

                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 下载商品信息
                    downLoadGoods();

                } catch (Exception e) {
                    // A parse failure opens the login screen without calling finish(), unlike the
                    // other branches.
                    openActivity(LoginActivity.class, null);
                }

            } else if (data.contains("\"code\":\"1\"")) {
                // Code 1 shows the server's message text; if it cannot be read, mess stays null
                // and is passed to the toast as it is.
                String mess = null;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    mess = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Tools.showNewToast(this, mess);
                openActivity(LoginActivity.class, null);
                this.setOnback(this);
                finish();
            } else if (data.contains("\"code\":\"2\"")) {
                Tools.showNewToast(this, "用户名或密码不正确");
                // Code 2 waits two seconds on the handler so the toast is seen before leaving.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openActivity(LoginActivity.class, null);
                        setOnback(WelcomeActivity.this);
                        finish();
                    }
                }, 2000);
            } else {
                // 弹出提示
                Tools.showNewToast(this, "未连接到服务器");
                // 延迟跳转界面
                Timer t = new Timer();
                // This timer runs its task on its own background thread, 1.5 s after the "未连接到服务器"
                // toast.
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        openActivity(LoginActivity.class, null);
                        setOnback(WelcomeActivity.this);
                        finish();
                    }
                }, 1500);
            }
        }
        if (requestCode == 900) {
            // Errors here are swallowed, and nothing in this branch navigates; leaving the screen
            // depends on the 300 reply.
            if (data.contains("\"code\":\"0\"")) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject jsonObj = json.getJSONObject("data");
                    Constant.setSystemSeting(gson.fromJson(jsonObj.toString(), SystemSeting.class));
                    DataSupport.deleteAll(SystemSeting.class);
                    Constant.getSystemSeting().save();
                } catch (Exception e) {

                }
            }
        }
        if (requestCode == 300) {
            Tools.i("JJY", data.toString());
            if (data.contains("\"code\":\"0\"")) {
                // The three category tables are cleared before parsing, so a JSON error partway
                // through leaves only the lists saved up to that point.
                DataSupport.deleteAll(ParentGoodsCls.class);
                DataSupport.deleteAll(ChildGoodsCls.class);
                DataSupport.deleteAll(SupcustCls.class);
                try {
                    // 得到json数据的对象
                    JSONObject json = new JSONObject(data);
                    JSONObject goodsCls = json.getJSONObject("data");
                    // 存入父类表
                    JSONArray firstClss = goodsCls.getJSONArray("firstCls");
                    List<ParentGoodsCls> pgcs = new ArrayList<ParentGoodsCls>();
                    // Parent classes come from firstCls, each with its clsName and clsNo.
                    for (int i = 0; i < firstClss.length(); i++) {
                        String clsName = firstClss.getJSONObject(i).getString("clsName");// name
                        String clsNo = firstClss.getJSONObject(i).getString("clsNo");
                        pgcs.add(new ParentGoodsCls(clsName, clsNo));
                    }
                    DataSupport.saveAll(pgcs);
                    // 存入子类表
                    JSONArray secondClss = goodsCls.getJSONArray("secondCls");
                    List<ChildGoodsCls> cgcs = new ArrayList<ChildGoodsCls>();
                    for (int i = 0; i < secondClss.length(); i++) {
                        String clsName = secondClss.getJSONObject(i).getString("clsName");
                        String clsNo = secondClss.getJSONObject(i).getString("clsNo");
                        cgcs.add(new ChildGoodsCls(clsName, clsNo));
                    }
                    DataSupport.saveAll(cgcs);
                    // 存入供应商表
                    JSONArray sups = goodsCls.getJSONArray("supcustCls");
                    List<SupcustCls> sus = new ArrayList<SupcustCls>();
                    for (int i = 0; i < sups.length(); i++) {
                        // Each supplier entry contributes supcustName, supcustCls and sortNo.
                        sus.add(new SupcustCls(sups.getJSONObject(i).getString("supcustName"), sups.getJSONObject(i).getString("supcustCls"),
                                sups.getJSONObject(i).getString("sortNo")));
                    }
                    DataSupport.saveAll(sus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // open() runs whether or not the category reply's code is 0.
                open();
            } else {
                open();
            }
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // Any failed request, whatever its code, sends the user to LoginActivity and closes the
        // splash.
        openActivity(LoginActivity.class, null);
        finish();
    }
}
