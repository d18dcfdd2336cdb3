/*
 * Store area as a code and name pair, readable only through getters.
 */
package com.bradavia.yh.entity;

/**
 * 门店区域
 */
public class BranchArea {
    private String branchClsno;
    private String branchClsname;

    public String getBranchClsno() {
        return branchClsno;
    }

    public String getBranchClsname() {
        return branchClsname;
    }
}
