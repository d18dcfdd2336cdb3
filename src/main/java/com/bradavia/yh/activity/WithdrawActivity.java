/*
 * Withdrawal screen: shows the available balance passed in by the caller, checks the typed amount
 * as it changes, and enables the withdraw button only for an amount above zero and no more than
 * that balance. A text watcher trims input to at most two decimals. The withdraw button opens a
 * WithdrawDialog that is given the amount and this class's handler, and any message posted to that
 * handler opens FinishWithDrawActivity with the amount.
 */
package com.bradavia.yh.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.WithdrawDialog;

/*
 * 提现页面
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_withdraw;//取现按钮
    private EditText et_money;//输入金额
    private double balanceMoney;//账户可提现余额
    private LinearLayout ll_withdrawAll;//全部提现布局
    private TextView tv_bank,tv_exceed;//提现到的银行卡 超过余额

    @Override
    protected void setView() {
        setContentView(R.layout.activity_withdraw);
        setTitleText("储值账户");
        setOnback(this);
        Bundle bundle = getIntent().getExtras();
        try {
            // A missing bundle or a non-numeric string throws, and the balance falls back to 0.00,
            // which keeps the button disabled for every amount.
            balanceMoney = Tools.getDouble(Double.valueOf(bundle.getString("balanceMoney")));
        } catch (Exception e) {
            balanceMoney = 0.00;
        }
    }

    @Override
    protected void initView() {
        ll_withdrawAll = (LinearLayout) findViewById(R.id.ll_withdrawAll);
        tv_exceed = (TextView) findViewById(R.id.tv_exceed);
        TextView tv_stored_detail = (TextView) findViewById(R.id.tv_stored_detail);
        tv_stored_detail.setOnClickListener(this);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        // 账户可提现余额
        TextView tv_balanceMoney = (TextView) findViewById(R.id.tv_balanceMoney);
        tv_balanceMoney.setText("" + balanceMoney);
        // 全部提现
        TextView tv_withdrawAll = (TextView) findViewById(R.id.tv_withdrawAll);
        tv_withdrawAll.setOnClickListener(this);
        btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
        btn_withdraw.setOnClickListener(this);
        // Starts disabled; only afterTextChanged enables it.
        btn_withdraw.setEnabled(false);//默认不可点击
        et_money = (EditText) findViewById(R.id.et_money);


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void formatContent() {
        et_money.addTextChangedListener(new TextWatcher() {
            // Set while the watcher rewrites the text itself, so the nested onTextChanged call
            // from setText returns early instead of processing the text again.
            boolean isChanged = false; // 声明一个监听字符串是否变化的标志位

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isChanged || TextUtils.isEmpty(s)) { // 正在修改或内容为空时直接返回
                    return;
                }
                // 如果第一个字符是"."，则前面加上"0"，并且标志位置为true
                if (s.toString().startsWith(".")) {
                    // A leading dot gets a zero in front, so ".5" becomes "0.5".
                    s = "0" + s.toString();
                    isChanged = true;
                    et_money.setText(s);
                    et_money.setSelection(s.length()); // 设置新的光标所在位置
                    isChanged = false;
                }
                // 保证小数点后面最多两位
                if (s.toString().contains(".")) {
                    // Digits after the dot = length - 1 - index of the dot; for "12.345" that is 6
                    // - 1 - 2 = 3, so the text is cut at index 2 + 3 and becomes "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        isChanged = true;
                        et_money.setText(s);
                        et_money.setSelection(s.length()); // 设置新的光标所在位置
                        isChanged = false;
                    }
                }
                // 如果有两个小数点，就删除一个
                if (s.toString().endsWith(".")) {
                    // When the text ends in a dot and Tools.hit reports more than one dot, the
                    // last character is dropped, so "1.2." becomes "1.2".
                    if (Tools.hit(s.toString(), ".") > 1) {
                        s = s.subSequence(0, s.length() - 1);
                        isChanged = true;
                        et_money.setText(s);
                        et_money.setSelection(s.length()); // 设置新的光标所在位置
                        isChanged = false;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or unparsable text leaves money at 0, so the button stays disabled; the
                // error toast appears only for non-empty text.
                double money = 0.00;
                try {
                    money = Tools.getDouble(Double.valueOf(s.toString().trim()));
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(s)) Tools.showNewToast(WithdrawActivity.this, "输入错误");
                }
                // Above the balance, the withdraw-all row is swapped for the over-balance notice.
                if (money > balanceMoney) {
                    ll_withdrawAll.setVisibility(View.GONE);
                    tv_exceed.setVisibility(View.VISIBLE);
                } else {
                    ll_withdrawAll.setVisibility(View.VISIBLE);
                    tv_exceed.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(s) || money <= 0 || money > balanceMoney) {
                    btn_withdraw.setEnabled(false);
                    btn_withdraw.setBackgroundResource(R.drawable.bt_bg_false);
                } else {
                    btn_withdraw.setEnabled(true);
                    btn_withdraw.setBackgroundResource(R.drawable.bt_bg_xml);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stored_detail://分页 查看提现详情
                openActivity(DetailsActivity.class, null);
                break;
            case R.id.btn_withdraw:
                // 对话框方式 选择提现到账户 再点击按钮跳到完成页面
                WithdrawDialog dialog = new WithdrawDialog(this, Tools.getDouble(Double.valueOf(et_money.getText().toString().trim())), handler);
                // This is reached only while the button is enabled, that is, when the current text
                // parsed to an amount within range.
                dialog.showDialog();
                break;

            case R.id.tv_withdrawAll:
                // Fills in the whole balance; setText triggers the watcher, which checks the value
                // again and enables the button.
                et_money.setText(
                        "" + Tools.getDouble(Double.valueOf(balanceMoney)));
                et_money.setSelection(et_money.length());
                break;

        }
        // 关闭键盘
        offKeyboard();
    }

    /**
     * The dialog receives this handler, and any message it posts opens the completion page with
     * the trimmed amount and an empty bank.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 跳转交易完成页面
            offKeyboard();
            Bundle bundle = new Bundle();
            bundle.putString("money", et_money.getText().toString().trim());
            bundle.putString("bank", "");
            openActivity(FinishWithDrawActivity.class, bundle);
        }
    };
    // 关闭滑动键盘
    @Override
    public void offKeyboard() {
        // 如果软键盘是显示状态，则隐藏
        View view = getWindow().peekDecorView();
        // peekDecorView returns null before the window's view exists, and then there is no
        // keyboard to hide.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
