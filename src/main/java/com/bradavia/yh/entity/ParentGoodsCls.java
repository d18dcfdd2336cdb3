/*
 * Top-level goods category stored as a LitePal row. The constructor fixes name and code, since
 * there are no setters.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 一级商品类别
 */
public class ParentGoodsCls extends DataSupport {
    private String clsName;
    private String clsNo;

    public ParentGoodsCls(String clsName, String clsNo) {
        this.clsName = clsName;
        this.clsNo = clsNo;
    }

    public String getClsName() {
        return clsName;
    }

    public String getClsNo() {
        return clsNo;
    }
}
