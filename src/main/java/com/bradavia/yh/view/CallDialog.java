/*
 * Shows a custom call prompt built from the calldialog layout, with a title, an optional message
 * and a phone number, and on confirm hands the number to the system dialer. The values are fixed
 * at construction, and each showDialog call builds a new dialog from them.
 */
package com.bradavia.yh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradavia.yh.R;

/**
 * 拨打电话对话框：显示名称、说明和号码，点"呼叫"打开拨号界面
 */
public class CallDialog {

    private Activity activity;
    private String title;
    private String message;
    private String phone;

    public CallDialog(Activity activity, String title, String message, String phone) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.phone = phone;
    }

    public void showDialog() {
        // Without an activity there is nothing to attach the dialog to, so nothing is shown.
        if (activity == null) {
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.calldialog, null);
        // show runs first because AlertDialog installs its own layout when first shown; the
        // content view set afterwards replaces that layout with v.
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The int cast truncates: a 1080 px wide screen gives 864.
        lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕宽度的0.8
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(v);

        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
        TextView tv_tel = (TextView) v.findViewById(R.id.tv_tel);
        tv_title.setText(title);
        // tv_text keeps the layout's own visibility when the message is null or empty; only a
        // non-empty message makes it visible.
        if (!TextUtils.isEmpty(message)) {
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(message);
        }
        tv_tel.setText(phone);
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm opens the dialer with the number filled in through a tel: URI; ACTION_DIAL needs
        // no CALL_PHONE permission, unlike ACTION_CALL.
        v.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开拨号界面，由用户确认拨出
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                dialog.dismiss();
            }
        });
    }
}
