/*
 * Distribution center name and phone, stored as a LitePal row and read through getters.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 供货的配送中心
 */
public class YhBranch extends DataSupport {
    private String branchName;
    private String branchTel;

    public String getBranchName() {
        return branchName;
    }

    public String getBranchTel() {
        return branchTel;
    }
}
