/*
 * A favorited item, stored as a LitePal row that holds only its item code.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 收藏的商品
 */
public class CollectGoods extends DataSupport {
    private String itemno;

    public CollectGoods(String itemno) {
        this.itemno = itemno;
    }

    public String getItemno() {
        return itemno;
    }
}
