/*
 * One step in an order's history: when it happened, the status and a description, all text with
 * getters only.
 */
package com.bradavia.yh.entity;

/**
 * 订单的一条流转记录
 */
public class Orderflow {
    private String createDate;//日期 时间
    private String status;
    private String operDesc;

    public String getCreateDate() {
        return createDate;
    }

    public String getStatus() {
        return status;
    }

    public String getOperDesc() {
        return operDesc;
    }
}
