/*
 * Binds one row per goods entry in a product's specification list. Each row shows the name, size,
 * price, promotion tag and row total, plus plus/minus controls that change the buy count. Before
 * binding, each row swaps in the matching entry from the shared Constant.buyGoodss list and
 * refreshes its stock from Constant.gss, so counts carry across rows and screens. A plus or minus
 * click writes the new count back into Constant.buyGoodss and re-prices the row. It then updates
 * the host screen's count badge for the same parentItemNo and recomputes the total through
 * setText, which branches on fromActivity. Promotion prices apply only while an "SD" sheet's
 * start/end window contains the current time.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.JiaJian;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 库存goods
 */
public class SpecificationsGoodsAdapter extends BaseAdapter {
    /**
     * Rows to show; the reference is kept as given, so changes made by the caller appear after the
     * adapter is refreshed.
     */
    private List<Goods> goodses;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Views owned by the host screen; after each click they show the summed buy count of every
     * bought entry sharing parentItemNo, and both are hidden when that sum is zero.
     */
    private TextView tv_buyCount;
    private TextView tv_jian;

    /**
     * Read only when fromActivity is 1, where Tools.countPrice fills it together with tv_allPrice.
     */
    private TextView tv_allCount;
    /**
     * Host view that receives the grand total computed in setText.
     */
    private TextView tv_allPrice;

    /**
     * Compared with equals in the click handlers and in setText, so it must be non-null by the
     * time a row is clicked.
     */
    private String parentItemNo;    //商品的父编号

    /**
     * Picks the totalling rule in setText; any value other than 0, 1 or 2 leaves tv_allPrice
     * unchanged.
     */
    private int fromActivity;   //0:主页面跳过来的；1：购物车跳过来的;2:供应商跳过来的

    public SpecificationsGoodsAdapter(Context context, List<Goods> goodses,TextView tv_buyCount,
                                      TextView tv_jian,String parentItemNo, TextView tv_allPrice,
                                      TextView tv_allCount,int fromActivity){
        this.context = context;
        this.goodses = goodses;
        this.inflater = LayoutInflater.from(context);
        this.tv_buyCount = tv_buyCount;
        this.tv_jian = tv_jian;
        this.parentItemNo = parentItemNo;
        this.tv_allPrice = tv_allPrice;
        this.tv_allCount = tv_allCount;
        this.fromActivity = fromActivity;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return goodses == null ? 0 : goodses.size();
    }

    @Override
    public Object getItem(int position) {
        return goodses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // setGoods may return the entry already held in Constant.buyGoodss instead of this list's
        // object, so the row and its click handlers read and change the shared entry and its buy
        // count.
        final Goods goods = setGoods(goodses.get(position));
        final Holder holder;
        if (convertView == null){
            holder = new Holder();
            convertView = inflater.inflate(R.layout.lv_specificationsgoods,null);
            holder.tv_cuXiao = (TextView) convertView.findViewById(R.id.tv_cuXiao);
            holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);

            holder.tv_itemSize = (TextView) convertView.findViewById(R.id.tv_itemSize);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_allPrice = (TextView) convertView.findViewById(R.id.tv_allPrice);

            holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
            holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

            holder.tv_replenishing = (TextView) convertView.findViewById(R.id.tv_replenishing);
            holder.ll_changeGoodsNo = (LinearLayout) convertView.findViewById(R.id.ll_changeGoodsNo);

            // The Holder travels with the recycled row view, so findViewById runs once per
            // inflated view, not on every bind.
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_goodsName.setText(goods.getItemName());
        holder.tv_itemSize.setText(goods.getItemSize());
        // The row total here uses getPrice(); an active "SD" promotion below sets it again at the
        // promotion price. For example, 3 bought at 2.5 gives 7.5.
        holder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPrice()));

        //当前商品在已买列表里，则显示出加减号
        if (goods.getBuyCount() > 0){
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_jian.setVisibility(View.VISIBLE);
            holder.tv_count.setText(goods.getBuyCount() + "");
        }else {
            holder.tv_count.setVisibility(View.GONE) ;
            holder.tv_jian.setVisibility(View.GONE);
        }

        //补货商品
        if ("2".equals(goods.getDeliveryType()) && ("1".equals(goods.getFillState()) || goods.getStockQty()<=0)){
            holder.tv_replenishing.setVisibility(View.VISIBLE);
            holder.ll_changeGoodsNo.setVisibility(View.GONE);
        }else {
            holder.tv_replenishing.setVisibility(View.GONE);
            holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
        }

        // Reset on every bind because a recycled row may still show the previous item's tag; the
        // promotion branches below turn it on again only when they apply.
        holder.tv_cuXiao.setVisibility(View.GONE);
        holder.tv_price.setText("¥" + goods.getPrice());

        // With an Fs promotion sheet and buyflag "0", the goods' price is overwritten with the
        // promotion price, so every later getPrice read, including the totals in setText, sees the
        // promotion price.
        if (goods.getFsPromotionSheetNo() !=null&&"0".equals(goods.getBuyflag())){
            goods.setPrice(goods.getPromotionPrice());
            holder.tv_price.setText("¥" + goods.getPromotionPrice());
            holder.tv_cuXiao.setVisibility(View.VISIBLE);
            holder.tv_cuXiao.setText("[特价]");
        }

        //当前时间
        long currentTime = System.currentTimeMillis();
        // The window test below is inclusive at both ends; when there is no sheet or the time is
        // outside the window, the label and price set above stay as they are.
        long startDate = Tools.getTimestamp(goods.getStartDate());
        long endDate = Tools.getTimestamp(goods.getEndDate());

        if (goods.getPromotionSheetNo() != null && currentTime >= startDate && currentTime <= endDate){
            //买赠 | 赠送
            if (goods.getPromotionSheetNo().startsWith("BG") || goods.getPromotionSheetNo().startsWith("BF")){
                holder.tv_cuXiao.setVisibility(View.VISIBLE);      //显示：促销
                holder.tv_cuXiao.setText("[买赠]");
                holder.tv_price.setText("¥" + goods.getPrice());
                //特价
            }else if (goods.getPromotionSheetNo().startsWith("SD")){
                holder.tv_cuXiao.setVisibility(View.VISIBLE);      //显示：促销
                holder.tv_cuXiao.setText("[特价]");
                // Replaces the cap that setGoods may have derived from delivery type and stock.
                goods.setMaxSupplyQty(goods.getLimitedQty());      //每日限购数量
                holder.tv_price.setText("¥" + goods.getPromotionPrice());
                holder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPromotionPrice()));
            }else {
                holder.tv_cuXiao.setVisibility(View.GONE);
                holder.tv_price.setText("¥" + goods.getPrice());
            }
        }

        holder.ll_changeGoodsNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        /**
         * 改变数量
         */
        holder.tv_jia.setOnClickListener(new View.OnClickListener() {    //加
            @Override
            public void onClick(View view) {
                // After JiaJian.jia acts on the captured goods, its current buy count is stored in
                // the shared list and shown, in that order, so the sums below see the new value.
                JiaJian.jia(goods,context);
                setBuyGoodses(goods.getBuyCount(),goods);
                holder.tv_count.setText(goods.getBuyCount() + "");

                // Same inclusive promotion window as at bind time, so the row total matches what
                // getView would show.
                long currentTime = System.currentTimeMillis();
                long startDate = Tools.getTimestamp(goods.getStartDate());
                long endDate = Tools.getTimestamp(goods.getEndDate());

                // As in the bind-time total, an active "SD" promotion prices this line at the
                // promotion price.
                if (goods.getPromotionSheetNo() != null && currentTime >= startDate && currentTime <= endDate && goods.getPromotionSheetNo().startsWith("SD")){
                    holder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPromotionPrice()));
                }else {
                    holder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPrice()));
                }

                // Hides the count and minus sign again when the count has reached zero.
                setVisibly(holder,goods);

                // Sums over every bought entry with this parentItemNo, so the host badge covers
                // all specifications of the product; for example, specs bought 2 and 3 show 5.
                int count = 0;          //当前点击的商品数量
                for (int i = 0;i<Constant.buyGoodss.size();i++){
                    // This local shadows the captured goods only inside the loop.
                    Goods goods = Constant.buyGoodss.get(i);
                    if (parentItemNo.equals(goods.getParentItemNo())){
                        count += goods.getBuyCount();
                    }
                }

                if (count>0){
                    tv_buyCount.setVisibility(View.VISIBLE);
                    tv_jian.setVisibility(View.VISIBLE);
                    tv_buyCount.setText(count+"");
                }else {
                    tv_buyCount.setVisibility(View.GONE);
                    tv_jian.setVisibility(View.GONE);
                }

                // Must follow setBuyGoodses so the total is computed from the updated shared list.
                setText();
            }
        });
        holder.tv_jian.setOnClickListener(new View.OnClickListener() {    //减
            @Override
            public void onClick(View view) {
                // Mirrors the plus handler: the count is stored, the row re-priced, the badge
                // re-summed and the total refreshed.
                JiaJian.jian(goods,context);
                setBuyGoodses(goods.getBuyCount(),goods);
                holder.tv_count.setText(goods.getBuyCount() + "");

                long currentTime = System.currentTimeMillis();
                long startDate = Tools.getTimestamp(goods.getStartDate());
                long endDate = Tools.getTimestamp(goods.getEndDate());

                if (goods.getPromotionSheetNo() != null && currentTime >= startDate && currentTime <= endDate && goods.getPromotionSheetNo().startsWith("SD")){
                    holder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPromotionPrice()));
                }else {
                    holder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPrice()));
                }
                setVisibly(holder,goods);

                int count = 0;          //当前点击的商品数量
                for (int i = 0;i<Constant.buyGoodss.size();i++){
                    Goods goods = Constant.buyGoodss.get(i);
                    if (parentItemNo.equals(goods.getParentItemNo())){
                        count += goods.getBuyCount();
                    }
                }

                if (count>0){
                    tv_buyCount.setVisibility(View.VISIBLE);
                    tv_jian.setVisibility(View.VISIBLE);
                    tv_buyCount.setText(count+"");
                }else {
                    tv_buyCount.setVisibility(View.GONE);
                    tv_jian.setVisibility(View.GONE);
                }

                setText();
            }
        });

        return convertView;
    }

    /**
     * Caches one row's views; held as the row view's tag.
     */
    class Holder{
        private TextView tv_cuXiao;
        private TextView tv_goodsName;
        private TextView tv_itemSize;
        private TextView tv_price;
        private TextView tv_allPrice;
        private TextView tv_jian;           //减号
        private TextView tv_jia;            //加号
        private TextView tv_count;          //数量
        private TextView tv_replenishing;       //补货商品
        private LinearLayout ll_changeGoodsNo;
    }

    /**
     * 获取要显示的goods
     * @param goods
     * @return
     */
    private Goods setGoods(Goods goods){
        for (int i=0;i<Constant.buyGoodss.size();i++){
            if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())){
                goods = Constant.buyGoodss.get(i);
                break;
            }
        }

        //设置库存数量
        String qty = Constant.gss.get(goods.getItemNo());
        // An empty or missing entry, or a negative quantity, sets stock to 0.
        if (!TextUtils.isEmpty(qty) && Double.parseDouble(qty) >= 0){
            goods.setStockQty(Double.parseDouble(qty));
        }else {
            goods.setStockQty(0);
        }
        //没有最大供给数量时：供货方式为3时设为无限大的数值；供货方式为2时设为可用库存
        if (goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())){
            goods.setMaxSupplyQty(Integer.MAX_VALUE);
        }
        if (goods.getMaxSupplyQty() <= 0 && "2".equals(goods.getDeliveryType())){
            goods.setMaxSupplyQty((int) goods.getStockQty());
        }

        return goods;
    }

    /**
     * Same visibility rule that getView applies at bind time, reused after each click.
     */
    private void setVisibly(Holder holder, Goods goods){
        //当前商品在已买列表里，则显示出加减号
        if (goods.getBuyCount() > 0){
            holder.tv_count.setVisibility(View.VISIBLE) ;
            holder.tv_jian.setVisibility(View.VISIBLE);
        }else {
            holder.tv_count.setVisibility(View.GONE) ;
            holder.tv_jian.setVisibility(View.GONE);
        }
    }

    /**
     * 设置已买goods集合
     * @param buyCount
     * @param goods
     */
    private void setBuyGoodses(int buyCount,Goods goods){
        if (buyCount>0 && Constant.buyGoodss.size() == 0){
            Constant.buyGoodss.add(goods);
        }else {
            for (int i=0;i<Constant.buyGoodss.size();i++){
                if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())){
                    if (buyCount == 0){
                        Constant.buyGoodss.remove(i);
                        i--;
                    }else {
                        Constant.buyGoodss.get(i).setBuyCount(buyCount);
                    }
                    break;
                }
            }
            // When the matched entry is this same object, as after setGoods swapped it in,
            // contains is true and nothing is added twice.
            if (!Constant.buyGoodss.contains(goods) && buyCount>0){
                Constant.buyGoodss.add(goods);
            }
        }
    }

    /**
     * 计算金额总数
     */
    private void setText(){
        double allPrice = 0;
        // From a supplier screen only entries of this product's parentItemNo count, and the total
        // is shown without the "¥" prefix.
        if (fromActivity == 2){
            for (int i=0;i<Constant.buyGoodss.size();i++){
                Goods g = Constant.buyGoodss.get(i);
                if (parentItemNo.equals(g.getParentItemNo())){

                    long currentTime = System.currentTimeMillis();
                    long startDate = Tools.getTimestamp(g.getStartDate());
                    long endDate = Tools.getTimestamp(g.getEndDate());

                    if (g.getPromotionSheetNo() != null && currentTime >= startDate && currentTime <= endDate && g.getPromotionSheetNo().startsWith("SD")){
                        allPrice += g.getBuyCount()*g.getPromotionPrice();
                    }else {
                        allPrice += g.getBuyCount()*g.getPrice();
                    }
                }
            }
            tv_allPrice.setText("" + Tools.getDouble2(allPrice));
            return;
        }

        // 如果是从主页面跳过来的，除了供应商商品其他加金额
        if (fromActivity == 0){
            for (int i = 0;i<Constant.buyGoodss.size();i++){
                Goods goods = Constant.buyGoodss.get(i);
                // 排除供应商直送商品
                if (!"1".equals(goods.getDeliveryType())){

                    long currentTime = System.currentTimeMillis();
                    long startDate = Tools.getTimestamp(goods.getStartDate());
                    long endDate = Tools.getTimestamp(goods.getEndDate());

                    if (goods.getPromotionSheetNo() != null && currentTime >= startDate && currentTime <= endDate && goods.getPromotionSheetNo().startsWith("SD")){
                        allPrice += goods.getBuyCount()*goods.getPromotionPrice();
                    }else {
                        allPrice += goods.getBuyCount()*goods.getPrice();
                    }
                }
            }
            tv_allPrice.setText("¥" + Tools.getDouble2(allPrice));
        }else if (fromActivity == 1){
            // From the cart the sum is delegated to Tools.countPrice, which is given both host
            // views and 0.
            Tools.countPrice(Constant.buyGoodss,tv_allPrice,tv_allCount,0);
        }
    }
}
