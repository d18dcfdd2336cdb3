/*
 * Fills a quantity dialog view from one Goods item and reports confirm or cancel to a Handler.
 * initView works out the image path, the purchase limit and any promotion price, writes the
 * adjusted limit and price back into the Goods object, and then attaches the listeners. The minus
 * and plus buttons change goods.buyCount through jian and jia and show the result in the quantity
 * field, whose watcher recomputes the subtotal. Cancel restores the buy count saved at setup and
 * sends CANCLE. Confirm sends SURE and leaves goods as edited.
 */
package com.bradavia.yh.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ImageLoad;
import com.bradavia.yh.utils.Tools;

/*
 * 商品搜索
 */
public class SearchGoods {
    private Handler handler;
    private Context context;
    private String xiangouStr;
    /**
     * Holds the buy count after all setup adjustments; cancel restores it.
     */
    private int initialBuyCount;   //购买数量

    //handler事件：确认；取消
    public static final int SURE = 234;
    /**
     * Message codes sent by the confirm and cancel buttons; SpecificationGoods also sends CANCLE.
     */
    public static final int CANCLE = 235;

    /**
     * initView runs before handler and context are assigned, which works because the listeners
     * read those fields only when clicked.
     */
    public SearchGoods(View view, Goods goods, Handler handler, Context context) {
        initView(view, goods);
        this.handler = handler;
        this.context = context;
    }

    private void initView(View view, Goods goods) {
        // 商品图像
        ImageView goods_image = view.findViewById(R.id.goods_image);
        // 商品是什么温度
        ImageView iv_state_name = view.findViewById(R.id.iv_state_name);
        // 商品名称
        TextView tv_goods_name = view.findViewById(R.id.tv_goods_name);
        // 商品货号
        TextView tv_goods_item = view.findViewById(R.id.tv_goods_item);
        // 商品价格
        TextView tv_goods_price = view.findViewById(R.id.tv_goods_price);
        // 零售价格
        TextView tv_retail_price = view.findViewById(R.id.tv_retail_price);
        // 小计
        TextView tv_subtotal = view.findViewById(R.id.tv_subtotal);
        // 减少数量
        TextView number_jian = view.findViewById(R.id.number_jian);
        // 增加数量
        TextView number_jia = view.findViewById(R.id.number_jia);
        // 规格
        TextView tv_specifications_value = view.findViewById(R.id.tv_specifications_value);
        // 单位
        TextView tv_specifications = view.findViewById(R.id.tv_specifications);
        // 起订
        TextView tv_minimum = view.findViewById(R.id.tv_minimum);
        // 单位
        TextView tv_specifications_two = view.findViewById(R.id.tv_specifications_two);
        // 限购
        TextView tv_limit_number = view.findViewById(R.id.tv_limit_number);
        // 单位
        TextView tv_specifications_three = view.findViewById(R.id.tv_specifications_three);
        // 订货规格
        TextView tv_order_number = view.findViewById(R.id.tv_order_number);
        // 单位
        TextView tv_specifications_four = view.findViewById(R.id.tv_specifications_four);
        // 取消
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        // 确定
        TextView tv_sure = view.findViewById(R.id.tv_sure);
        // 限
        TextView tv_limit = view.findViewById(R.id.tv_limit);
        // 订货数量
        EditText number_total = view.findViewById(R.id.number_total);

        // 设置图片
        String path = "";
        // imageUrl takes priority over picUrl. A picUrl shorter than 7 characters is ignored;
        // otherwise its first comma-separated entry is used under the item's folder. replaceAll
        // takes a regex, but "-0" matches literally, so "a-0.jpg,b-0.jpg" becomes
        // ".../bdItemInfo/<itemNo>/a-1.jpg".
        if (!TextUtils.isEmpty(goods.getImageUrl())) {
            path = goods.getImageUrl().replaceAll("-0", "-1");
        } else if (!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7) {
            String picUrl;
            if (goods.getPicUrl().contains(",")) {
                picUrl = goods.getPicUrl().split(",")[0];
            } else {
                picUrl = goods.getPicUrl();
            }
            picUrl = picUrl.replaceAll("-0", "-1");
            path = Constant.getBaseUrl() + "/upload/images/bdItemInfo/" + goods.getItemNo() + "/" + picUrl;
        }
        Log.i("haha", path);
        // With no usable path the image view is hidden instead of loaded.
        if (!TextUtils.isEmpty(path))
            ImageLoad.getImageCache(path, goods_image);
        else
            goods_image.setVisibility(View.GONE);
        // 设置温度
        if ("0".equals(goods.getStockType())) {
            iv_state_name.setBackgroundResource(R.drawable.normal_temp);
        } else {
            iv_state_name.setBackgroundResource(R.drawable.low_temp);
        }

        tv_goods_name.setText(goods.getItemName() + "");
        tv_goods_item.setText(goods.getItemNo() + "");
        tv_goods_price.setText(goods.getPrice() + "");
        tv_retail_price.setText(goods.getSalePrice() + "");
        tv_subtotal.setText((goods.getPrice() * goods.getBuyCount()) + "");
        tv_specifications_value.setText(goods.getItemSize() + "");
        tv_specifications.setText(goods.getUnit() + "");
        tv_specifications_two.setText(goods.getUnit() + "");
        tv_specifications_three.setText(goods.getUnit() + "");
        tv_specifications_four.setText(goods.getUnit() + "");
        tv_minimum.setText(goods.getMinSupplyQty() + "");
        tv_order_number.setText(goods.getSupplySpec() + "");
        number_total.setText(goods.getBuyCount() + "");
        xiangouStr = goods.getMaxSupplyQty() + goods.getUnit();

        // A non-positive maximum becomes Integer.MAX_VALUE with the no-limit text for delivery
        // type "3", so jia never caps it. For type "2" it becomes the truncated stock quantity.
        // The type "3" check runs first, and once it sets MAX_VALUE the type "2" check no longer
        // matches.
        if (goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())) {
            goods.setMaxSupplyQty(Integer.MAX_VALUE);
            xiangouStr = "无限购";
        }

        if (goods.getMaxSupplyQty() <= 0 && goods.getDeliveryType().equals("2")) {
            goods.setMaxSupplyQty((int) goods.getStockQty());
            xiangouStr = goods.getMaxSupplyQty() + "";
        }

        tv_limit_number.setText(xiangouStr);

        //设置限价
        long timestamp = System.currentTimeMillis();
        long startDate = Tools.getTimestamp(goods.getStartDate());
        long endDate = Tools.getTimestamp(goods.getEndDate());

        // A promotion applies only while the current time lies within its start and end
        // timestamps, inclusive. Its kind comes from the first two characters of the sheet number.
        // "SD" makes the daily limited quantity the maximum and the promotion price goods.price,
        // so the subtotal, the watcher and jia all use them. "BG" and "BF" keep the limit text
        // already set.
        if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate) {
            String pro = goods.getPromotionSheetNo().substring(0, 2);
            if ("BG".equals(pro) || "BF".equals(pro)) {
                tv_limit_number.setText(xiangouStr);
            } else if ("SD".equals(pro)) {
                tv_limit.setText("当日限购: ");
                tv_limit_number.setText("" + goods.getLimitedQty());
                goods.setMaxSupplyQty(goods.getLimitedQty());
                goods.setPrice(goods.getPromotionPrice());
                tv_goods_price.setText(goods.getPromotionPrice() + "");
                tv_subtotal.setText((goods.getPrice() * goods.getBuyCount()) + "");
            }
        }


        // Taken after the limit and price changes, so cancel restores only buyCount; the maximum
        // and price written above stay in goods.
        initialBuyCount = goods.getBuyCount();
        number_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the TextWatcher below, which refreshes the subtotal.
                int jian = jian(goods);
                number_total.setText(jian + "");
            }
        });
        number_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int jia = jia(goods, context);
                number_total.setText(jia + "");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goods.setBuyCount(initialBuyCount);
                handler.sendEmptyMessage(CANCLE);
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goods holds the count set by the minus and plus buttons; text typed into the
                // field only changes the subtotal display and is not written back.
                handler.sendEmptyMessage(SURE);
            }
        });
        number_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed number is clamped to the range 0 to the maximum, for the subtotal
                // only. With a maximum of 20, typing 35 gives the subtotal for 20. Empty text
                // leaves the previous subtotal.
                if (s.length() > 0) {
                    int number = Integer.parseInt(s.toString().trim());
                    if (number > goods.getMaxSupplyQty()) {
                        number = goods.getMaxSupplyQty();
                    }
                    if (number < 0) {
                        number = 0;
                    }
                    tv_subtotal.setText((goods.getPrice() * number) + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Steps down by one order unit, first storing 1 in goods if supplySpec is not positive.
     * Dropping below the minimum clears the count: with spec 6, min 12 and count 12, 12 becomes 6
     * and then 0.
     */
    private int jian(Goods goods) {
        if (goods.getSupplySpec() <= 0) {
            goods.setSupplySpec(1);
        }
        goods.setBuyCount(goods.getBuyCount() - goods.getSupplySpec());
        if (goods.getBuyCount() < goods.getMinSupplyQty()) {
            goods.setBuyCount(0);
        }
        return goods.getBuyCount();
    }

    /**
     * Steps up by one order unit. A count over the maximum is rounded down to the largest multiple
     * of the spec within it: with max 20, spec 6 and count 18, 18 becomes 24 and then (20/6)*6 =
     * 18. A count below the minimum is raised to it. Reaching the maximum shows a toast.
     */
    private int jia(Goods goods, Context context) {
        if (goods.getSupplySpec() <= 0) {
            goods.setSupplySpec(1);
        }

        // If the maximum is smaller than one step, it shows the toast and returns the count
        // unchanged.
        if (goods.getMaxSupplyQty() < goods.getSupplySpec()) {
            Tools.showNewToast(context, "限购小于起订或库存不足");
            return goods.getBuyCount();  //限购量小于订货规格，加号失败
        }

        goods.setBuyCount(goods.getBuyCount() + goods.getSupplySpec());

        //最大订货量小于当前点击购买量 则设置当前购买量为最大订货量
        if (goods.getBuyCount() > goods.getMaxSupplyQty()) {
            goods.setBuyCount(
                    (goods.getMaxSupplyQty() / goods.getSupplySpec()) *
                            goods.getSupplySpec()
            );
        }

        //最小订货量大于当前点击购买量  则设置当前购买量为最小订货量
        if (goods.getBuyCount() < goods.getMinSupplyQty()) {
            goods.setBuyCount(goods.getMinSupplyQty());
        }

        //达到最大订货量时提示
        if (goods.getBuyCount() >= goods.getMaxSupplyQty()) {
            Tools.showNewToast(context, "已达购买上限");
        }
        return goods.getBuyCount();
    }
}
