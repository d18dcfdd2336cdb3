/*
 * Describes one first-level goods class of a supplier, with its display order and visibility flag,
 * created through a five-argument constructor and then read or changed through getters and
 * setters.
 */
package com.bradavia.yh.entity;

/**
 *
 * supcustNo 供应商编号
 * itemClsno 一级分类编号
 * itemClsname 一级分类名称
 * sortNo 排序号
 * isDisPlay 是否显示
 */

public class SupplyGoodsCls {
    private String supcustNo;
    private String itemClsno;
    private String itemClsname;
    /**
     * An int, so ordering by it is numeric: 9 sorts before 10.
     */
    private int sortNo;
    /**
     * The visibility flag is a String, not a boolean, and this class never interprets it; callers
     * compare its value themselves.
     */
    private String isDisPlay;

    /**
     * The only constructor, so every instance supplies all five values at creation.
     */
    public SupplyGoodsCls(String supcustNo, String itemClsno, String itemClsname, int sortNo, String isDisPlay) {
        super();
        this.supcustNo = supcustNo;
        this.itemClsno = itemClsno;
        this.itemClsname = itemClsname;
        this.sortNo = sortNo;
        this.isDisPlay = isDisPlay;

    }

    public String getSupcustNo() {
        return supcustNo;
    }

    public void setSupcustNo(String supcustNo) {
        this.supcustNo = supcustNo;
    }

    public String getItemClsno() {
        return itemClsno;
    }

    public void setItemClsno(String itemClsno) {
        this.itemClsno = itemClsno;
    }

    public String getItemClsname() {
        return itemClsname;
    }

    public void setItemClsname(String itemClsname) {
        this.itemClsname = itemClsname;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public String getIsDisPlay() {
        return isDisPlay;
    }

    public void setIsDisPlay(String isDisPlay) {
        this.isDisPlay = isDisPlay;
    }


}
