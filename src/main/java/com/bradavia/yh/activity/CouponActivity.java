/*
 * Shows the user's supply coupons in three tabs by status and lets the user check a coupon code.
 * When a user is logged in, initView posts a search request (code 100). getNetData parses each
 * reply with Gson into cos and sends message 1 to the handler, which sets the tab counts and fills
 * the unused list. A successful code check (200) sends message 2, which repeats the search as
 * request 300; that reply clears and refills cos before message 1 redraws. Tab clicks rebuild the
 * chosen tab's list from cos and store its index in count, which picks the matching entries of
 * tvs, ivs and lvs.
 */
package com.bradavia.yh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Lv_Coupon;
import com.bradavia.yh.entity.Coupons;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {

    private EditText et_couponCode;//优惠券号
    private List<TextView> tvs = new ArrayList<>();//优惠券状态的title
    /**
     * Tab icons in the same order as tvs; the selected state marks the active tab.
     */
    private List<ImageView> ivs = new ArrayList<>();
    /**
     * One list per status, in the order unused, used, expired; only one is visible at a time.
     */
    private List<ListView> lvs = new ArrayList<>();

    private TextView ts1, ts2;
    /**
     * Empty-state panel with two hint lines, ts1 and ts2, shown when the chosen tab has no
     * coupons.
     */
    private LinearLayout ll_isNull;

    /**
     * Receives parsed results from getNetData: message 1 redraws from the coupon list, and message
     * 2 repeats the search.
     */
    private Handler handle;
    /**
     * All coupons from the last search; each tab filters it by status through query.
     */
    private List<Coupons> cos = new ArrayList<>();
    /**
     * Index into tvs, ivs and lvs, whose entries initView adds in this same order.
     */
    private int count = 0;//0-没使用；1-已使用；2-过期

    @Override
    protected void setView() {
        setContentView(R.layout.activity_coupon);
        setTitleText("优惠券");
        setOnback(this);
    }

    @Override
    protected void initView() {
        et_couponCode = (EditText) findViewById(R.id.et_couponCode);
        TextView tv_verification = (TextView) findViewById(R.id.tv_verification);
        tv_verification.setOnClickListener(this);
        ll_isNull = (LinearLayout) findViewById(R.id.ll_isNull);
        ts1 = (TextView) findViewById(R.id.tishi1);
        ts2 = (TextView) findViewById(R.id.tishi2);
        LinearLayout ll_useNo = (LinearLayout) findViewById(R.id.ll_useNo);
        ll_useNo.setOnClickListener(this);
        LinearLayout ll_useYes = (LinearLayout) findViewById(R.id.ll_useYes);
        ll_useYes.setOnClickListener(this);
        LinearLayout ll_overdue = (LinearLayout) findViewById(R.id.ll_overdue);
        ll_overdue.setOnClickListener(this);
        tvs.add((TextView) findViewById(R.id.tv_useNo));
        tvs.add((TextView) findViewById(R.id.tv_useYes));
        tvs.add((TextView) findViewById(R.id.tv_overdue));
        ivs.add((ImageView) findViewById(R.id.iv_useNo));
        ivs.add((ImageView) findViewById(R.id.iv_useYes));
        ivs.add((ImageView) findViewById(R.id.iv_overdue));
        lvs.add((ListView) findViewById(R.id.lv_useNo));
        lvs.add((ListView) findViewById(R.id.lv_useYes));
        lvs.add((ListView) findViewById(R.id.lv_overdue));

        // A missing network only shows a toast; the search below is still attempted.
        Boolean nb = Tools.isNetworkAvailable(CouponActivity.this);
        if (!nb) {
            Tools.toast(CouponActivity.this, "网络连接异常");
        }
        // No search is sent without a logged-in user; instead, a dialog asks the user to log in
        // again.
        if (Constant.getAdmin() != null) {
            RequestParams params = new RequestParams();
            params.add("token", Constant.getAdmin().getToken());
            params.add("username", Constant.getAdmin().getUsername());
            params.add("platform", "1");
            params.add("branchNo", Constant.getAdmin().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, CouponActivity.this, 100, CouponActivity.this);
        } else {
            new CustomDialog(CouponActivity.this, null, "请重新登录", null, "重新登录", null, 2000).showDialog();
        }

    }

    /**
     * Resets all three tabs to unselected and hides every list, so onClick can then highlight only
     * the chosen one.
     */
    private void initColor() {
        for (TextView tv : tvs) {
            tv.setTextColor(getResources().getColor(R.color.gray));
        }
        for (ImageView iv : ivs) {
            iv.setSelected(false);
        }
        for (ListView lv : lvs) {
            lv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    cos = (List<Coupons>) msg.obj;
                    // Status "2" is shown as unused, "3" as used and "0" as expired, matching the
                    // labels set here; query builds a new filtered list on every call.
                    if (query(cos, "2").size() > 0) {
                        tvs.get(0).setText("未使用(" + query(cos, "2").size() + ")");
                        Lv_Coupon adapter = new Lv_Coupon(CouponActivity.this,query(cos, "2") );
                        tvs.get(0).setText("未使用(" + query(cos, "2").size() + ")");
                        lvs.get(0).setAdapter(adapter);
                        setViewVisiblity(0);
                        ll_isNull.setVisibility(View.GONE);
                    } else {
                        // With no unused coupons, all lists are hidden and the empty panel shows
                        // the unused-tab hints, whichever tab was chosen.
                        tvs.get(0).setText("未使用(0)");
                        lvs.get(0).setVisibility(View.GONE);
                        lvs.get(1).setVisibility(View.GONE);
                        lvs.get(2).setVisibility(View.GONE);
                        ll_isNull.setVisibility(View.VISIBLE);
                        ts1.setText("券到用时方恨少");
                        ts2.setText("您还没有可用的优惠劵哦");
                    }
                    // The used and expired counts are written only when they are non-zero;
                    // otherwise those labels keep their earlier text.
                    if (query(cos, "3").size() > 0) {
                        tvs.get(1).setText("已使用(" + query(cos, "3").size() + ")");
                    }
                    if (query(cos, "0").size() > 0) {
                        tvs.get(2).setText("已过期(" + query(cos, "0").size() + ")");
                    }
                    // The reload shows the unused list, so the unused tab is selected with it.
                    if (count != 0) findViewById(R.id.ll_useNo).performClick();
                } else if (msg.what == 2) {
                    // Message 2 follows an accepted code and repeats the search as request 300,
                    // whose reply replaces cos instead of adding to it.
                    RequestParams params = new RequestParams();
                    params.add("token", Constant.getAdmin().getToken());
                    params.add("username", Constant.getAdmin().getUsername());
                    params.add("platform", "1");
                    params.add("branchNo", Constant.getAdmin().getBranchNo());
                    Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, CouponActivity.this, 300, CouponActivity.this);
                }
            }
        };
        // Starts with the unused tab highlighted, matching count's initial value of 0.
        tvs.get(0).setTextColor(getResources().getColor(R.color.blue_text));
        ivs.get(0).setSelected(true);
    }

    @Override
    protected void formatContent() {

    }

    @Override
    public void onClick(View v) {
        // Checking a code keeps the current tab, and only tab clicks reset the colours and hide
        // the lists; after the switch, count picks the tab to highlight, so a check click
        // highlights the unchanged tab again.
        if (v.getId() != R.id.tv_verification) initColor();
        switch (v.getId()) {
            case R.id.tv_verification:// 优惠券验证
                // The code is trimmed, and an empty code is still sent to the server.
                String code = et_couponCode.getText().toString().trim();
                RequestParams params = new RequestParams();
                params.add("token", Constant.getAdmin().getToken());
                params.add("username", Constant.getAdmin().getUsername());
                params.add("platform", "1");
                params.add("couponsNo", code);
                params.add("branchNo", Constant.getAdmin().getBranchNo());
                Asynce_NetWork.asyncHttpPost(Constant.verifySupplyCoupons, params, CouponActivity.this, 200, this);
                break;
            case R.id.ll_useNo:
                count = 0;
                if (query(cos, "2").size() > 0) {
                    Lv_Coupon adapter = new Lv_Coupon(this,query(cos, "2") );
                    lvs.get(count).setAdapter(adapter);
                    tvs.get(count).setText("未使用(" + query(cos, "2").size() + ")");
                    setViewVisiblity(0);
                    ll_isNull.setVisibility(View.GONE);
                } else {
                    tvs.get(0).setText("未使用(0)");
                    ll_isNull.setVisibility(View.VISIBLE);
                    ts1.setText("券到用时方恨少");
                    ts2.setText("您还没有可用的优惠劵哦");
                }
                break;
            case R.id.ll_useYes:
                // Each tab case sets count first, and that index then picks the list, label and
                // highlight; for example, three coupons with status "3" make the used label read
                // 已使用(3) and show lvs[1].
                count = 1;
                if (query(cos, "3").size() >0) {
                    Lv_Coupon adapter = new Lv_Coupon(this,query(cos, "3"));
                    lvs.get(count).setAdapter(adapter);
                    tvs.get(count).setText("已使用(" + query(cos, "3").size() + ")");
                    setViewVisiblity(1);
                    ll_isNull.setVisibility(View.GONE);
                } else {
                    tvs.get(count).setText("已使用(0)");
                    ll_isNull.setVisibility(View.VISIBLE);
                    ts1.setText("");
                    ts2.setText("没有已使用的优惠券");
                }
                break;
            case R.id.ll_overdue:
                count = 2;
                if (query(cos, "0").size() >0) {
                    Lv_Coupon adapter = new Lv_Coupon(this,query(cos, "0"));
                    lvs.get(count).setAdapter(adapter);
                    tvs.get(count).setText("已过期(" + query(cos, "0").size() + ")");
                    setViewVisiblity(2);
                    ll_isNull.setVisibility(View.GONE);
                } else {
                    tvs.get(count).setText("已过期(0)");
                    ll_isNull.setVisibility(View.VISIBLE);
                    ts1.setText("");
                    ts2.setText("没有已过期的优惠券");
                }
                break;
            default:
                break;
        }
        tvs.get(count).setTextColor(getResources().getColor(R.color.blue_text));
        ivs.get(count).setSelected(true);
    }

    @Override
    public void getNetData(int requestCode, String data) {
        switch (requestCode) {
            case 100:
                // Success is detected by searching the raw reply text for "code":"0" with no
                // spaces, before the text is parsed as JSON.
                if (data.contains("\"code\":\"0\"")) {
                    Gson gson = new Gson();
                    try {
                        JSONObject json = new JSONObject(data);
                        // Each element of data is turned back into JSON text and parsed by Gson
                        // into a Coupons object.
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            String str = array.get(i).toString();
                            Coupons coupons = gson.fromJson(str, Coupons.class);
                            // Request 100 appends to cos without clearing it; only initView sends
                            // this request.
                            cos.add(coupons);
                        }
                        Message mess = new Message();
                        mess.what = 1;
                        mess.obj = cos;
                        handle.sendMessage(mess);
                    } catch (Exception e) {
                    }
                }
                break;
            case 200:
                // "code":"-1" means the coupon cannot be used; any other code shows no message.
                if (data.contains("\"code\":\"0\"")) {
                    Tools.toast(CouponActivity.this, "该优惠券可使用");
                    Message me = new Message();
                    me.what = 2;
                    handle.sendMessage(me);
                } else if (data.contains("\"code\":\"-1\"")) {
                    Tools.toast(CouponActivity.this, "该优惠券不可使用");
                }
                break;
            case 300:
                if (data.contains("\"code\":\"0\"")) {
                    Gson gson = new Gson();
                    try {
                        JSONObject json = new JSONObject(data);
                        JSONArray array = json.getJSONArray("data");
                        // 重新查询返回全部优惠券，先清空旧数据
                        cos.clear();
                        for (int i = 0; i < array.length(); i++) {
                            String str = array.get(i).toString();
                            Coupons coupons = gson.fromJson(str, Coupons.class);
                            cos.add(coupons);
                        }
                        Message mess = new Message();
                        mess.what = 1;
                        mess.obj = cos;
                        handle.sendMessage(mess);
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failed requests are ignored, so the screen keeps whatever it last showed.
     */
    @Override
    public void requestDefeated(int requestCode, String data) {

    }

    /**
     * Returns a new list of the coupons whose status equals starts; a coupon with a null status
     * never matches. For statuses [2, 3, 2] and starts "2", it returns two coupons.
     */
    private List<Coupons> query(List<Coupons> cs, String starts) {
        List<Coupons> new_coup = new ArrayList<>();
        for (Coupons coupons : cs) {
            if (starts.equals(coupons.getStatus())) {
                new_coup.add(coupons);
            }
        }
        return new_coup;
    }

    /**
     * Shows only the list at index i; an index outside 0 to 2 changes nothing.
     */
    private void setViewVisiblity(int i) {
        switch (i) {
            case 0:
                lvs.get(0).setVisibility(View.VISIBLE);
                lvs.get(1).setVisibility(View.GONE);
                lvs.get(2).setVisibility(View.GONE);
                break;
            case 1:
                lvs.get(0).setVisibility(View.GONE);
                lvs.get(1).setVisibility(View.VISIBLE);
                lvs.get(2).setVisibility(View.GONE);
                break;
            case 2:
                lvs.get(0).setVisibility(View.GONE);
                lvs.get(1).setVisibility(View.GONE);
                lvs.get(2).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

}
