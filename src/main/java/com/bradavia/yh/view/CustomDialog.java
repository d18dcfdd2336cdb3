/*
 * Shows a modal confirmation dialog built from the mydialog layout, 80% of the screen wide, with
 * up to two message lines and up to two buttons. The constructor only stores the texts, a Handler
 * and an integer label, so showDialog must be called to build and display anything. The label
 * picks what the right button does: post a message to the handler, finish or switch activities, or
 * delete LitePal tables. The left button acts only for label 7000. Both buttons then dismiss the
 * dialog, except the right one for label 9000.
 */
package com.bradavia.yh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.activity.ChangePassWordActivity;
import com.bradavia.yh.activity.LoginActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.ChildGoodsCls;
import com.bradavia.yh.entity.CollectGoods;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.ParentGoodsCls;
import com.bradavia.yh.entity.Record;
import com.bradavia.yh.entity.SupcustCls;
import com.bradavia.yh.utils.ActivityCollector;
import com.bradavia.yh.utils.Constant;

import org.litepal.crud.DataSupport;

public class CustomDialog{

    private Activity activity;
    private String messageUp_text;
    private String messageDown_text;
    private String tv_left_text;
    private String tv_right_text;
    /**
     * Receives the empty messages posted by the buttons; only the branches for labels 1000, 3000,
     * 7000, 9000, 10000 and 11000 use it.
     */
    private Handler handler;
    /**
     * Selects the right-button action in showDialog; every multiple of 1000 from 1000 to 11000 is
     * tested there, and any other value makes the button just dismiss.
     */
    private int label;
    public CustomDialog(Activity activity,String messageUp_text,String messageDown_text,
                        String tv_left_text,String tv_right_text,Handler handler,int label) {
        this.activity=activity;
        this.messageUp_text=messageUp_text;
        this.messageDown_text=messageDown_text;
        this.tv_left_text=tv_left_text;
        this.tv_right_text=tv_right_text;
        this.handler=handler;
        this.label=label;
    }

    public void showDialog(){
        // With a null activity nothing is built or shown, so the call does nothing.
        if(activity!=null) {

            final Dialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setCancelable(false);//点击阴影不消失
            View v = LayoutInflater.from(activity).inflate(R.layout.mydialog, null);
            // show() runs before the window is configured because AlertDialog installs its own
            // content while being shown; the custom view set on the window afterwards replaces
            // that content instead of being overwritten by it.
            dialog.show();
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // 设置宽度
            lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕宽度的0.8
            // Applying the changed attributes after show() resizes the live window; for example, a
            // 1080-pixel-wide display gives a width of (int)(1080*0.8)=864.
            dialog.getWindow().setAttributes(lp);


            dialog.getWindow().setContentView(v);
            TextView tv_messageUp = (TextView) v.findViewById(R.id.tv_messageUp);
            TextView tv_messageDown = (TextView) v.findViewById(R.id.tv_messageDown);
            TextView tv_right = (TextView) v.findViewById(R.id.tv_right);
            TextView tv_left = (TextView) v.findViewById(R.id.tv_left);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_line);
            // The left button and its divider line appear only when a left text was given;
            // otherwise they keep the layout's own visibility.
            if (tv_left_text != null) {
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(tv_left_text);
                iv.setVisibility(View.VISIBLE);
                tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only label 7000 gives the left button an action, posting 400; for any
                        // other label the button just closes the dialog.
                        if (label == 7000) {
                            handler.sendEmptyMessage(400);
                        }
                        dialog.dismiss();//隐藏对话框
                    }
                });
            }

            if (tv_right_text != null) {
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(tv_right_text);
                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The branch is keyed on the label fixed at construction, and it runs
                        // before the shared dismiss at the end of this method.
                        if (label == 1000) {//清空最近浏览
                            // Deletes all Record rows before posting 3, so the handler is told
                            // only after the table is empty.
                            DataSupport.deleteAll(Record.class);
                            handler.sendEmptyMessage(3);

                        } else if (label == 2000) {//登出
                            // Resets MainActivity's refresh time and empties the shared
                            // Constant.gss before ActivityCollector.exit() runs and LoginActivity
                            // is started.
                            MainActivity.refreshTime = 0;
                            Constant.gss.clear();
                            ActivityCollector.exit();
                            Intent inte = new Intent(activity, LoginActivity.class);
                            activity.startActivity(inte);
                        } else if (label == 3000) {
                            handler.sendEmptyMessage(0);
                        } else if (label == 4000) {
                            activity.finish();
                        } else if (label == 6000) {//修改密码
                            Intent inte = new Intent(activity, ChangePassWordActivity.class);
                            activity.startActivity(inte);
                        } else if (label == 5000) {
                            dialog.dismiss();
                        } else if (label == 7000) {
                            handler.sendEmptyMessage(100);
                        } else if (label == 8000) {//用户切换
                            // Unlike the 2000 path, this one deletes the six LitePal tables listed
                            // here before reopening the login screen, and it leaves Constant.gss
                            // and refreshTime untouched.
                            DataSupport.deleteAll(BuyGoods.class);
                            DataSupport.deleteAll(Goods.class);
                            DataSupport.deleteAll(ParentGoodsCls.class);
                            DataSupport.deleteAll(ChildGoodsCls.class);
                            DataSupport.deleteAll(CollectGoods.class);
                            DataSupport.deleteAll(SupcustCls.class);
                            ActivityCollector.exit();
                            Intent inte = new Intent(activity, LoginActivity.class);
                            activity.startActivity(inte);
                        } else if (label == 9000) {
                            // 不隐藏对话框
                            handler.sendEmptyMessage(0);
                            // Returning here skips the dismiss below, so the dialog stays open
                            // after 0 is posted.
                            return;
                        } else if (label == 10000) {
                            handler.sendEmptyMessage(200);
                        } else if (label == 11000) {
                            handler.sendEmptyMessage(300);
                        }
                        // Reached by every label except 9000, including labels that no branch
                        // above tests.
                        dialog.dismiss();//隐藏对话框

                    }
                });
            }
            // A null message text leaves its view as the layout defines it.
            if (messageUp_text != null) {
                tv_messageUp.setVisibility(View.VISIBLE);
                tv_messageUp.setText(messageUp_text);

            }
            if (messageDown_text != null) {
                tv_messageDown.setVisibility(View.VISIBLE);
                tv_messageDown.setText(messageDown_text);

            }

        }
    }
}
