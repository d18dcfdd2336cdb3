/*
 * Holds one stored-value account movement. The fields have no setters, so they are filled only by
 * reflection; the amounts are doubles while the date stays text.
 */
package com.bradavia.yh.entity;

/**
 * 储值账户流水
 */
public class AccountFlow {
    private String sheetNo;
    private String memo;
    private double busiAmt;//发生金额
    private double busiFrozenAmt;//冻结金额
    private String createDate;

    public String getSheetNo() {
        return sheetNo;
    }

    public String getMemo() {
        return memo;
    }

    public double getBusiAmt() {
        return busiAmt;
    }

    public double getBusiFrozenAmt() {
        return busiFrozenAmt;
    }

    public String getCreateDate() {
        return createDate;
    }
}
