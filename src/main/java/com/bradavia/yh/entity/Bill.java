/*
 * One reconciliation bill as XLV_Bill shows it: sheet number, amount and cashier id, readable only
 * through getters.
 */
package com.bradavia.yh.entity;

/**
 * 对账单
 */
public class Bill {
    private String sheetNo;
    private double sheetAmt;
    private String operId;

    public String getSheetNo() {
        return sheetNo;
    }

    public double getSheetAmt() {
        return sheetAmt;
    }

    public String getOperId() {
        return operId;
    }
}
