/*
 * A LitePal-persisted, Serializable category entry holding a supplier name, a class code and a
 * sort key, built through its three-argument constructor.
 */
package com.bradavia.yh.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 一级目录(靠左边的商品类型一级菜单)
 */

public class SupcustCls extends DataSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    private String supcustName;
    private String supcustCls;
    /**
     * The sort key is a String, so ordering by it is lexical: "10" sorts before "9", unlike the
     * int sortNo in SupplyGoodsCls.
     */
    private String sortNo;

    public SupcustCls(String supcustName, String supcustCls, String sortNo) {
        super();
        this.supcustName = supcustName;
        this.supcustCls = supcustCls;
        this.sortNo = sortNo;
    }

    public String getSupcustName() {
        return supcustName;
    }

    public void setSupcustName(String supcustName) {
        this.supcustName = supcustName;
    }

    public String getSupcustCls() {
        return supcustCls;
    }

    public void setSupcustCls(String supcustCls) {
        this.supcustCls = supcustCls;
    }

    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }
}
