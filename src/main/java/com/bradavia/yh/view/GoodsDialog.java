/*
 * Shows a modal dialog listing the specification variants of one goods item, loaded from LitePal
 * as the Goods rows whose parentItemNo equals that item's itemNo. The list is handed to
 * SpecificationsGoodsAdapter along with the caller's count and total views. When the list is
 * empty, a no-goods message takes its place. The finish button is the only way out offered here,
 * since the dialog is not cancelable; it sums the variants' buy counts into the parent item and
 * closes the dialog.
 */
package com.bradavia.yh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.adapter.SpecificationsGoodsAdapter;
import com.bradavia.yh.entity.Goods;

import java.util.List;

import org.litepal.crud.DataSupport;

public class GoodsDialog {
    private Goods goods;
    private TextView tv_buyCount;
    private TextView tv_jian;
    private List<Goods> goodses;
    private TextView tv_allPrice;
    private TextView tv_allCount;
    private int fromActivity;
    private Activity activity;

    public GoodsDialog(Goods goods, Activity activity,TextView tv_buyCount, TextView tv_jian,TextView tv_allPrice,TextView tv_allCount,int fromActivity) {
        this.goods = goods;
        this.activity = activity;
        this.tv_buyCount = tv_buyCount;
        this.tv_jian = tv_jian;
        this.tv_allPrice = tv_allPrice;
        this.tv_allCount = tv_allCount;

        this.fromActivity = fromActivity;
    }

    public void showDialog() {

        // As in the confirmation dialog, show() comes before setContentView so that the custom
        // view replaces the AlertDialog's own content.
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);//点击阴影不消失
        View v = LayoutInflater.from(activity).inflate(R.layout.specifications_goods, null);
        dialog.show();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕宽度的0.8
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(v);


        TextView tv_goods_name = (TextView) v.findViewById(R.id.tv_goods_name);//商品名称
        tv_goods_name.setText(goods.getItemName());//商品名称


        TextView tv_noGoods= (TextView)v.findViewById(R.id.tv_noGoods);


        ListView lv_specifications= (ListView)v.findViewById(R.id.lv_specifications);
        ViewGroup.LayoutParams params = lv_specifications.getLayoutParams();
        // The list is held at half the display height, for example 960 pixels on a 1920-pixel
        // display, however many variants there are.
        params.height = (int)(display.getHeight() * 0.5);
        lv_specifications.setLayoutParams(params);
        // The list is queried again on every showDialog call, and this same list object goes to
        // the adapter.
        goodses = DataSupport.where("parentItemNo = ?", goods.getItemNo()).find(Goods.class);
        if (goodses.isEmpty()){
            tv_noGoods.setVisibility(View.VISIBLE);
            lv_specifications.setVisibility(View.GONE);
        }else {
            SpecificationsGoodsAdapter adapter = new SpecificationsGoodsAdapter(activity, goodses, tv_buyCount, tv_jian, goods.getItemNo(),tv_allPrice,tv_allCount,fromActivity);
            lv_specifications.setAdapter(adapter);
            tv_noGoods.setVisibility(View.GONE);
            lv_specifications.setVisibility(View.VISIBLE);

        }


        LinearLayout ll_button = (LinearLayout) v.findViewById(R.id.ll_button);
        // The two-button row is hidden and the single finish view is shown in its place.
        ll_button.setVisibility(View.GONE);
        TextView tv_finish = (TextView) v.findViewById(R.id.tv_finish);
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sums getBuyCount over the list the adapter received; for example, variants at 2,
                // 0 and 1 give 3, and with no variants the parent gets 0.
                int buyCount = 0;
                for (int i = 0; i < goodses.size(); i++) {
                    buyCount += goodses.get(i).getBuyCount();

                }
                // Only the in-memory Goods passed to the constructor is updated; nothing in this
                // method saves it.
                goods.setBuyCount(buyCount);
                dialog.dismiss();//隐藏对话框


            }
        });
    }
}
