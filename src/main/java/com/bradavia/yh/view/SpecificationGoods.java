/*
 * Wires the cancel and confirm buttons of a given view to a Handler. Cancel sends
 * SearchGoods.CANCLE, so one handler can treat both dialogs' cancel alike, while confirm sends
 * this class's own SURE code.
 */
package com.bradavia.yh.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;

import java.util.List;

//商品规格
public class SpecificationGoods {
    private Handler handler;
    private Context context;
    private List<Goods> goods;
    private View view;

    /**
     * Differs from SearchGoods.SURE (234), so a handler serving both dialogs can tell which one
     * was confirmed.
     */
    public static final int SURE = 345;

    public SpecificationGoods(View view, List<Goods> goods, Handler handler, Context context) {
        this.handler = handler;
        this.goods = goods;
        this.context = context;
        // view is stored before initView, which looks up the buttons in it.
        this.view = view;
        initView();
        initData();
    }

    /*
     * 初始化view
     */
    private void initView() {
        TextView tv_goods_name = this.view.findViewById(R.id.tv_goods_name);
        TextView tv_cancel = this.view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SearchGoods.CANCLE);
            }
        });
        TextView tv_sure = this.view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(SURE);
            }
        });
        ListView lv_specifications = this.view.findViewById(R.id.lv_specifications);
    }

    /*
     * 初始化数据
     */
    private void initData() {

    }

}
