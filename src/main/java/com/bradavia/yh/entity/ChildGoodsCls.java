/*
 * Second-level goods category stored as a LitePal row. Name and code are fixed by the constructor,
 * since there are no setters.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 二级商品类别，编码以所属一级类别的编码开头
 */
public class ChildGoodsCls extends DataSupport {
    private String clsName;
    private String clsNo;

    public ChildGoodsCls(String clsName, String clsNo) {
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
