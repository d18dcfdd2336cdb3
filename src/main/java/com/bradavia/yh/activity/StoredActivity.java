/*
 * Shows the logged-in branch's stored-value account. initData posts the account query under code
 * 100 with the admin's token, name and branch number. When the reply reports success, getNetData
 * writes the available balance and the credit figure into the two text views. Taps open the detail
 * screen, or show a not-yet-available toast for recharge and withdraw, and the withdraw button
 * starts hidden.
 */
package com.bradavia.yh.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 储值账户
 */
public class StoredActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface, View.OnClickListener {

    private TextView tv_creditMoney;// 可用授信额度
    private TextView tv_balanceMoney;// 账户余额
    /**
     * Last available balance read from a successful reply; it stays 0 until then.
     */
    private double accout_blance;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_stored);
        setTitleText("储值账户");
        setOnback(this);
    }

    @Override
    protected void initView() {
        tv_balanceMoney = (TextView) findViewById(R.id.tv_balanceMoney);
        tv_creditMoney = (TextView) findViewById(R.id.tv_creditMoney);

        TextView tv_stored_detail = (TextView) findViewById(R.id.tv_stored_detail);
        tv_stored_detail.setOnClickListener(this);
        Button btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        Button btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
        btn_withdraw.setOnClickListener(this);
        // The withdraw button keeps its listener but is hidden, so it cannot be tapped while gone.
        btn_withdraw.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams();
        // getAdmin() is called without a null check, so this screen requires a logged-in admin.
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.searchAccount, params, this, 100, this);
    }

    @Override
    protected void formatContent() {

    }

    @Override
    public void getNetData(int requestCode, String data) {
        if (requestCode == 100) {
            // 请求成功
            if (data.contains("\"code\":\"0\"")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject account = jsonObject.getJSONObject("data");
                    accout_blance = account.getDouble("availableCzAmt");
                    double minCzAmt = account.getDouble("minCzAmt");
                    // Zero or negative amounts leave the layout's default text in place. A
                    // positive double prints as Java renders it, e.g. 100 shows as "100.0".
                    if (accout_blance > 0) {
                        tv_balanceMoney.setText(accout_blance + "");
                    }
                    if (minCzAmt > 0) {
                        tv_creditMoney.setText(minCzAmt + "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stored_detail:// 明细
                openActivity(DetailsActivity.class, null);
                break;
            case R.id.btn_recharge:// 充值
                // Recharge and withdraw only show a toast saying the feature is not yet available.
                Tools.showNewToast(getApplicationContext(), "暂未开通");
                break;
            case R.id.btn_withdraw:// 提现
                Tools.showNewToast(getApplicationContext(), "暂未开通");
                break;
            default:
                break;
        }
    }

}
