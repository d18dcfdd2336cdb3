/*
 * Logged-in user kept as a LitePal table row, with read-only accessors for the name, the token and
 * the store the user belongs to.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 登录的用户
 */
public class Admin extends DataSupport {
    private String username;
    private String token;
    private String branchNo;//门店编码
    private String branchName;//门店名称

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public String getBranchName() {
        return branchName;
    }
}
