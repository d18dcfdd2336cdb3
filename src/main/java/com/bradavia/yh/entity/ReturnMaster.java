/*
 * Holds the header of one goods-return sheet: who acted, when, the total amount and quantity, and
 * the detail lines as a single string. Every field is set independently, so nothing here keeps the
 * totals consistent with the details.
 */
package com.bradavia.yh.entity;

/**
 * 退货单
 */

public class ReturnMaster {
    private String operId; // 表示 操作人
    /**
     * A double, so totals summed from ReturnDetail unit prices can carry binary rounding error.
     */
    private double sheetAmt;// 表示 退货金额
    private String saleManTel; // 表示 业务人员电话
    private String modifyDate; // 表示 修改日期
    private String createDate;// 表示 日期
    /**
     * Not recomputed from the details; a caller that changes the detail lines must update this
     * count too.
     */
    private int sheetQty;// 表示 退货数量
    private String operType;// 表示 操作类型
    private String sheetNo;// 表示 退货编号
    /**
     * The detail lines are held as one opaque String rather than a list of ReturnDetail objects,
     * and this class never parses it.
     */
    private String returnDetails;

    public String getOperId() {
        return operId;
    }

    public void setOperId(String operId) {
        this.operId = operId;
    }

    public double getSheetAmt() {
        return sheetAmt;
    }

    public void setSheetAmt(double sheetAmt) {
        this.sheetAmt = sheetAmt;
    }

    public String getSaleManTel() {
        return saleManTel;
    }

    public void setSaleManTel(String saleManTel) {
        this.saleManTel = saleManTel;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getSheetQty() {
        return sheetQty;
    }

    public void setSheetQty(int sheetQty) {
        this.sheetQty = sheetQty;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public String getReturnDetails() {
        return returnDetails;
    }

    public void setReturnDetails(String returnDetails) {
        this.returnDetails = returnDetails;
    }
}
