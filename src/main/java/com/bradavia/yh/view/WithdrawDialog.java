/*
 * Builds a new non-cancelable AlertDialog from the withdraw layout on each showDialog call. Six
 * ImageViews mirror how many characters the password field holds, and the handler gets only the
 * message code, not the typed text.
 */
package com.bradavia.yh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the amount and a six-digit password field. The handler receives message 0 when the sixth
 * digit is typed; cancel only closes the dialog.
 */
public class WithdrawDialog {
    private Activity activity;
    private double money;
    private Handler handler;

    public WithdrawDialog(Activity activity, double money, Handler handler) {
        this.activity = activity;
        this.money = money;
        this.handler = handler;
    }

    public void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // Not cancelable, so back presses and outside taps do nothing; only the cancel button or a
        // sixth character closes it.
        dialog.setCancelable(false);
        View v = LayoutInflater.from(activity).inflate(R.layout.withdraw_dialog, null);
        final AlertDialog alert = dialog.create();
        alert.setView(v);
        alert.show();
        TextView tv_cancel = v.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        TextView tv_money = v.findViewById(R.id.tv_money);
        // The double is appended as Java prints it, so 12.5 shows as "¥12.5".
        tv_money.setText("¥" + money);
        // The list order iv_1 to iv_6 matches character positions in the password field.
        final List<ImageView> ivs = new ArrayList<>();
        ivs.add((ImageView) v.findViewById(R.id.iv_1));
        ivs.add((ImageView) v.findViewById(R.id.iv_2));
        ivs.add((ImageView) v.findViewById(R.id.iv_3));
        ivs.add((ImageView) v.findViewById(R.id.iv_4));
        ivs.add((ImageView) v.findViewById(R.id.iv_5));
        ivs.add((ImageView) v.findViewById(R.id.iv_6));
        final EditText et_password = v.findViewById(R.id.et_password);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hiding every dot before showing the first s.length() also handles deletions:
                // going from four characters to three leaves the fourth dot hidden.
                for (ImageView view : ivs) {
                    view.setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < s.length(); i++) {
                    ivs.get(i).setVisibility(View.VISIBLE);
                }
                // Keeps the cursor at the end after each change.
                et_password.setSelection(s.length());
                if (s.length() == 6) {
                    // The message carries no password, and it is sent before the dialog is
                    // dismissed.
                    handler.sendEmptyMessage(0);
                    alert.dismiss();
                }
            }
        });

    }
}
