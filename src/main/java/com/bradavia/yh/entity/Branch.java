/*
 * The user's store, saved as a LitePal row. It holds contact data, the supplying distribution
 * center code, the minimum order amount and micro-shop settings, all as text with getters only.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 用户的门店
 */
public class Branch extends DataSupport {
    private String branchNo;//门店编码
    private String defaultYHBranchInfo;//供货配送中心编码
    private String branchName;
    private String branchTel;
    private String branchMan;//联系人
    private String address;
    private String startPrice;//起送金额，可为 null
    private String wxState;//1开通微店
    private String memo1;//微店二维码图片路径
    /**
     * Points are kept as text, so any arithmetic on them needs parsing first.
     */
    private String nowAccNum;//当前积分

    public String getBranchNo() {
        return branchNo;
    }

    public String getDefaultYHBranchInfo() {
        return defaultYHBranchInfo;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchTel() {
        return branchTel;
    }

    public String getBranchMan() {
        return branchMan;
    }

    public String getAddress() {
        return address;
    }

    public String getStartPrice() {
        return startPrice;
    }

    public String getWxState() {
        return wxState;
    }

    public String getMemo1() {
        return memo1;
    }

    public String getNowAccNum() {
        return nowAccNum;
    }
}
