/*
 * Shows the user's saved goods as a list, opens a detail screen for a tapped row or TestActivity
 * from the bottom bar, and flies a product image into the total count. Each onStart rebuilds the
 * list. findgoodses loads saved item numbers from the LitePal database, resolves them to Goods
 * rows, filters them, and adds promotion and stock data from Constant. setGoodss then merges in
 * buy counts from Constant.buyGoodss and reorders the list in place. The adapter shows that same
 * list and reports images to animate through startAnim.
 */
package com.bradavia.yh.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Goods_Adapter;
import com.bradavia.yh.entity.CollectGoods;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 收藏商品
 *
 */
public class CollectGoodsActivity extends BaseActivity implements Goods_Adapter.AnimListener {

    /**
     * Root container; temporary flying images are added here, and all animation coordinates are
     * measured relative to it.
     */
    private RelativeLayout rl_layout;
    private ListView lv_goods;
    private TextView total_moneny, total_num, tv_noGoods;

    private LinearLayout ll_toCar;
    /**
     * Filled by findgoodses and reordered in place by setGoodss; the adapter shows this same list
     * object, so a clicked row position indexes it directly.
     */
    private List<Goods> goodses = new ArrayList<>();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_collectgoods);
        setTitleText("我的收藏");
        setOnback(this);
    }

    /**
     * Scratch buffer for PathMeasure.getPosTan; each animation frame fills it and reads it back at
     * once on the UI thread.
     */
    private float[] mCurrentPosition = new float[2];

    @Override
    protected void initView() {
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        //商品列表
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        // Pauses image loading while the list scrolls or flings, and resumes when it settles.
        lv_goods.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        tv_noGoods = (TextView) findViewById(R.id.tv_noGoods);
        total_moneny = (TextView) findViewById(R.id.total_moneny);
        total_num = (TextView) findViewById(R.id.total_num);
        ll_toCar = (LinearLayout)findViewById(R.id.ll_toCar);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void formatContent() {
        // Fills the total money and total count views from the selected goods in
        // Constant.buyGoodss; the adapter gets the same two views, and the flying image aims at
        // total_num.
        Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 1);

        /**
         * 收藏商品跳转到购物车
         */
        ll_toCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on needs at least one selected good; otherwise a dialog says nothing has
                // been chosen.
                if (Constant.buyGoodss.isEmpty()) {
                    new CustomDialog(CollectGoodsActivity.this, "您还没有选择任何商品", null, null, "我知道了", null, 0).showDialog();
                } else {
                    openActivity(TestActivity.class,null);
                }
            }
        });

        /**
         * 点击进入商品详情页面
         */
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only continues when the row's adapter item id equals its position.
                if (position == lv_goods.getItemIdAtPosition(position)) {
                    // Copies the selected buy count onto the clicked good before opening details;
                    // the loop has no break, so with several matching entries the last one wins.
                    for(Goods buy:Constant.buyGoodss){
                        if(goodses.get(position).getItemNo().equals(buy.getItemNo())){
                            goodses.get(position).setBuyCount(buy.getBuyCount());
                        }
                    }
                    Intent it = new Intent(CollectGoodsActivity.this, GoodsDetail.class);
                    // Only the item number is passed; the detail screen gets no Goods object.
                    it.putExtra("itemNo", goodses.get(position).getItemNo());
                    startActivity(it);
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every onStart rebuilds the list from the database and Constant each time
        // the screen becomes visible.
        findgoodses();
        if (goodses.isEmpty()) {
            tv_noGoods.setVisibility(View.VISIBLE);
            // Clearing the adapter removes rows left from an earlier start when no saved goods
            // remain.
            lv_goods.setAdapter(null);
        } else {
            tv_noGoods.setVisibility(View.GONE);
            // setGoodss reorders goodses in place and returns it, so new_goods is the very list
            // the click handler indexes.
            List<Goods> new_goods = setGoodss(goodses);
            Goods_Adapter goods_adapter = new Goods_Adapter(new_goods, CollectGoodsActivity.this, total_moneny, total_num,1,null);
            goods_adapter.setAnimListener(this);
            lv_goods.setAdapter(goods_adapter);
        }

    }

    /**
     * 查询收藏商品
     */
    private void findgoodses() {
        goodses.clear();
        List<CollectGoods> collectGoodses = DataSupport.findAll(CollectGoods.class);
        if (!collectGoodses.isEmpty()) {
            for (int i = 0; i < collectGoodses.size(); i++) {
                // Saved entries hold only an item number, so the full Goods row is looked up by
                // it; entries with no matching row are skipped.
                Goods goods = DataSupport.where("itemno = ?", collectGoodses.get(i).getItemno()).findFirst(Goods.class);
                if (goods != null)
                    goodses.add(goods);
            }
            for (int i = 0; i < goodses.size(); i++) {
                // Drops goods with no item number or a price of zero or less; i-- re-checks the
                // element that shifted into slot i.
                if (goodses.get(i) == null || TextUtils.isEmpty(goodses.get(i).getItemNo()) || goodses.get(i).getPrice() <= 0) {
                    goodses.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < goodses.size(); i++) {
                // Removes later duplicates of an item number and keeps the first occurrence;
                // scanning j from the end keeps removals from shifting unchecked indices. For [A,
                // B, A, A], i=0 removes indices 3 and then 2, leaving [A, B].
                for (int j = goodses.size() - 1; j > i; j--) {
                    if (!TextUtils.isEmpty(goodses.get(i).getItemNo()) && goodses.get(i).getItemNo().equals(goodses.get(j).getItemNo())) {
                        goodses.remove(j);
                    }
                }
            }
            // The result replaces goodses, so every later step works on the list that
            // Tools.filteGoods returns.
            goodses = Tools.filteGoods(goodses);//过滤商品

            if (goodses.isEmpty()) {
                tv_noGoods.setVisibility(View.VISIBLE);
            } else {
                // Copies the promotion sheet, buy flag and promotion price (passed through
                // Tools.getDouble2) from the first matching entry of Constant.firstSpecialGoodses;
                // break stops after that match.
                for (int i = 0; i < goodses.size(); i++) {//找到大促活动商品
                    for (int j = 0; j < Constant.firstSpecialGoodses.size(); j++) {
                        Goods specialGoods = Constant.firstSpecialGoodses.get(j);
                        if (goodses.get(i).getItemNo().equals(specialGoods.getItemNo())) {
                            goodses.get(i).setFsPromotionSheetNo(specialGoods.getFsPromotionSheetNo());
                            goodses.get(i).setBuyflag(specialGoods.getBuyflag());
                            goodses.get(i).setPromotionPrice(Tools.getDouble2(specialGoods.getPromotionPrice()));
                            break;
                        }
                    }
                }

                for (int i = 0; i < goodses.size(); i++) {
                    Goods goods = goodses.get(i);
                    // Stock comes from Constant.gss, keyed by item number and stored as text; a
                    // missing, empty or negative value gives stock 0, so "12.5" gives 12.5 and
                    // "-3" gives 0.
                    String qtty = Constant.gss.get(goods.getItemNo());
                    if (!TextUtils.isEmpty(qtty) && Double.parseDouble(qtty) >= 0) {
                        goods.setStockQty(Double.parseDouble(qtty));
                    } else {
                        goods.setStockQty(0);
                    }
                    //移除规格商品
                    if ("1".equals(goods.getSpecType())) {
                        // Goods with spec type "1" are removed after their stock is set; i-- keeps
                        // the next element from being skipped.
                        goodses.remove(i);
                        i--;
                    }
                }

            }
        } else {
            // With no saved entries at all, goodses stays empty after the clear, so onStart also
            // shows the empty hint.
            tv_noGoods.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设定数据源
     */
    private List<Goods> setGoodss(List<Goods> goodss) {
        // If goods are selected, each listed good takes the buy count of its first match in
        // Constant.buyGoodss, and unmatched goods keep their current count; if none are selected,
        // every count is reset to 0.
        if (!Constant.buyGoodss.isEmpty()) {
            for (int i = 0; i < goodss.size(); i++) {
                for (int j = 0; j < Constant.buyGoodss.size(); j++) {
                    if (goodss.get(i).getItemNo().equals(Constant.buyGoodss.get(j).getItemNo())) {
                        goodss.get(i).setBuyCount(Constant.buyGoodss.get(j).getBuyCount());
                        break;
                    }
                }
            }
        } else {
            for (Goods goods : goodss) {
                goods.setBuyCount(0);
            }
        }
        for (int i = 0; i < goodss.size(); i++) {
            // Moves each good with a promotion or first-special sheet number to the front by
            // adding it at 0 and then removing its old copy, which now sits at i + 1. For [P1, A,
            // P2], i=0 leaves [P1, A, P2] and i=2 gives [P2, P1, A], so promoted goods end up in
            // reverse of their original order.
            if (goodss.get(i) != null && (!TextUtils.isEmpty(goodss.get(i).getPromotionSheetNo()) || !TextUtils.isEmpty(goodss.get(i).getFsPromotionSheetNo()))) {
                goodss.add(0, goodss.get(i));
                goodss.remove(i + 1);
            }
        }
        //排序要放在最下边
        List<Goods> goodses = new ArrayList<>();
        for (int i = 0; i < goodss.size(); i++) {
            Goods goods = goodss.get(i);
            // Goods with delivery type "2" and a spec type other than "2" move to the end, keeping
            // their order, when they are out of stock, below their minimum supply quantity, or
            // have fill state "1". With stock 3 and minimum 5, the good moves.
            if ((goods.getStockQty() <= 0 ||goods.getStockQty() < goods.getMinSupplyQty() || "1".equals(goods.getFillState())) && "2".equals(goods.getDeliveryType()) && !"2".equals(goods.getSpecType())) {
                goodses.add(goods);
                goodss.remove(i);
                i--;
            }
        }
        goodss.addAll(goodses);
        return goodss;
    }

    @Override
    public void startAnim(ImageView iv) {
        // A copy of the tapped image flies so the row's own view is left alone; it has the
        // source's size and sits at rl_layout's top-left, so its translation values act as
        // coordinates inside rl_layout.
        final ImageView copyIv = new ImageView(this);
        copyIv.setImageDrawable(iv.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv.getWidth(), iv.getHeight());
        rl_layout.addView(copyIv, params);
        int[] parentLocation = new int[2];
        // Used to turn the window positions of the start and end views into rl_layout coordinates.
        rl_layout.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];
        iv.getLocationInWindow(startLoc);

        // 结束点的位置
        int[] endLoc = new int[2];
        total_num.getLocationInWindow(endLoc);

        //贝塞尔曲线起点和终点的坐标
        float startX = startLoc[0] - parentLocation[0];
        float startY = startLoc[1] - parentLocation[1];

        // The end point is shifted up and left by a quarter of the image size using integer
        // division, so a 120-pixel-wide image ends 30 pixels left of total_num's left edge.
        float toX = endLoc[0] - parentLocation[0] - iv.getWidth() / 4;
        float toY = endLoc[1] - parentLocation[1] - iv.getHeight() / 4;

        // 开始绘制贝塞尔曲线
        Path path = new Path();
        //移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        //使用二阶贝塞尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大,
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        //mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        // 如果是true，path会形成一个闭环
        final PathMeasure mPathMeasure = new PathMeasure(path, false);

        //★★★属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        // Animates the distance travelled along the curve from 0 to its full length over one
        // second at constant speed; the scale falls from 1 to 0 as the value nears the length, so
        // halfway along the copy is at half size.
        valueAnimator.setDuration(1000);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                // 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength)，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                mPathMeasure.getPosTan(value, mCurrentPosition, null);// mCurrentPosition此时就是中间距离点的坐标值
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                copyIv.setTranslationX(mCurrentPosition[0]);
                copyIv.setTranslationY(mCurrentPosition[1]);
                // 随移动距离逐渐缩小
                copyIv.setScaleX(1.0f - (value / mPathMeasure.getLength()));
                copyIv.setScaleY(1.0f - (value / mPathMeasure.getLength()));
            }
        });
        // The listener is added right after start(); its end callback still fires because the
        // animation finishes later on the UI thread.
        valueAnimator.start();
        //属性动画的监听器
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Removing the copy at the end keeps temporary views from piling up in rl_layout.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 把移动的图片imageview从父布局里移除
                rl_layout.removeView(copyIv);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
