/*
 * One cart line saved as a LitePal row. The constructor is the only way to set the item code and
 * count, since there are no setters.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 购物车里的一件商品：商品编码和数量，退出后再进来时用来恢复购物车。
 */
public class BuyGoods extends DataSupport {
    private String itemNo;
    private int buyCount;

    public BuyGoods(String itemNo, int buyCount) {
        this.itemNo = itemNo;
        this.buyCount = buyCount;
    }

    public String getItemNo() {
        return itemNo;
    }

    public int getBuyCount() {
        return buyCount;
    }
}
