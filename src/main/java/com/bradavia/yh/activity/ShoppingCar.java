/*
 * Builds the shopping cart screen from the shared Constant.buyGoodss list. initData first removes
 * entries with a repeated item number. State-0 goods are then split by stock type into ordinary
 * and refrigerated groups, and every other item is grouped by supplier number. Each non-empty
 * group becomes a ShoppingCarOrder with its minimum amount, and the list of orders feeds
 * ShoppingCarOrderAdapter. formatContent separately posts a branch-info request under code 300.
 */
package com.bradavia.yh.activity;

import android.support.v4.util.ArrayMap;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.ShoppingCarOrderAdapter;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.ShoppingCarOrder;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车界面
 */
public class ShoppingCar extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {

    private TextView tv_allMoney;
    private TextView tv_orderCount;
    private LinearLayout ll_bottom;
    private LinearLayout ll_noGoods;
    private ListView lv_goods;
    //普通商品
    private List<Goods> normalGoodses = new ArrayList<>();
    //冰柜商品
    private List<Goods> refrigerationGoodses = new ArrayList<>();
    //订单
    private List<ShoppingCarOrder> orders = new ArrayList<>();
    //按供应商编号分组的商品
    private ArrayMap<String, List<Goods>> maps = new ArrayMap<>();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_shoppingcar);
        setTitleText("购物车");
        setOnback(this);
    }

    @Override
    protected void initView() {
        TextView tv_cleanCar = (TextView) findViewById(R.id.tv_cleanCar);
        tv_allMoney = (TextView) findViewById(R.id.tv_allMoney);
        tv_orderCount = (TextView) findViewById(R.id.tv_orderCount);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_noGoods = (LinearLayout) findViewById(R.id.ll_noGoods);
        lv_goods = (ListView) findViewById(R.id.lv_goods);
    }

    @Override
    protected void initData() {
        // 去除相同的商品
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            // j walks backward from the end so removing index j never shifts an element not yet
            // visited. The first occurrence wins, and the shared global list is changed in place.
            // Example: item numbers A,B,A,C,B become A,B,C,B after i=0 and A,B,C after i=1.
            for (int j = Constant.buyGoodss.size() - 1; j > i; j--) {
                if (Constant.buyGoodss.get(i).getItemNo().equals(Constant.buyGoodss.get(j).getItemNo())) {
                    Constant.buyGoodss.remove(j);
                }
            }
        }
        // map 初始化
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            Goods goods = Constant.buyGoodss.get(i);
            // Keys are created in their own pass so the grouping loop below can add to an existing
            // list for any item whose state is not 0.
            if (goods.getState() != 0) {
                if (!maps.containsKey(goods.getSupcustNo())) {
                    maps.put(goods.getSupcustNo(), new ArrayList<Goods>());
                }
            }
        }
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            Goods goods = Constant.buyGoodss.get(i);
            if (goods.getState() == 0) {
                // A null stock type counts as ordinary; only the codes "1", "2" and "3" go to the
                // refrigerated group, and any other code falls back to ordinary.
                if (goods.getStockType() == null) {
                    normalGoodses.add(goods);
                } else if ("1".equals(goods.getStockType())
                        || "2".equals(goods.getStockType())
                        || "3".equals(goods.getStockType())) {
                    refrigerationGoodses.add(goods);
                } else {
                    normalGoodses.add(goods);
                }
            } else {
                try {
                    // The list exists because the pass above created one for every supplier number
                    // seen on a non-zero-state item.
                    maps.get(goods.getSupcustNo()).add(goods);
                } catch (Exception e) {
                }
            }
        }
        // normal
        if (!normalGoodses.isEmpty()) {
            // Type 0 marks the ordinary group, which has no supplier number and takes its minimum
            // from the system settings; type 1 below does the same for refrigerated goods.
            ShoppingCarOrder shoppingCarOrder = new ShoppingCarOrder(0, null, normalGoodses, Constant.systemSeting.getNormal());
            orders.add(shoppingCarOrder);
        }
        // refri
        if (!refrigerationGoodses.isEmpty()) {
            ShoppingCarOrder shoppingCarOrder = new ShoppingCarOrder(1, null, refrigerationGoodses, Constant.systemSeting.getRefrigeration());
            orders.add(shoppingCarOrder);
        }
        // Supplier orders use type -1 and follow the ordinary and refrigerated ones. They come in
        // the map's index order, which need not match the order items were added, and each minimum
        // amount is turned into text by concatenation.
        for (int i = 0; i < maps.size(); i++) {
            if (!maps.valueAt(i).isEmpty()) {
                ShoppingCarOrder shoppingCarOrder = new ShoppingCarOrder(-1, maps.keyAt(i), maps.valueAt(i), "" + Constant.supllyMinDeliveryMomey.get(maps.keyAt(i)));
                orders.add(shoppingCarOrder);
            }
        }
        ShoppingCarOrderAdapter adapter = new ShoppingCarOrderAdapter(this, orders);
        lv_goods.setAdapter(adapter);

    }

    @Override
    protected void formatContent() {

        // The branch-info request is only sent while an admin is logged in, and it carries that
        // account's credentials and branch number.
        if (Constant.getAdmin() != null) {
            RequestParams params = new RequestParams();
            params.add("username", Constant.getAdmin().getUsername());
            params.add("token", Constant.getAdmin().getToken());
            params.add("branchNo", Constant.getAdmin().getBranchNo());
            params.add("platform", "1");
            Asynce_NetWork.asyncHttpPost(Constant.getBranchInfo, params, this, 300, this);
        }
    }

    @Override
    public void getNetData(int requestCode, String data) {
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
    }

}
