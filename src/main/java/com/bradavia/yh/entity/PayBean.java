/*
 * One payment part of an order: method, sale mode and amount. All three are set once by the
 * constructor and read through getters; the amount is text.
 */
package com.bradavia.yh.entity;

/**
 * 一笔支付
 */
public class PayBean {
    private String payWay;//RMB/WX/SAV/YHQ/VIP
    private String sellWay;//A/B/C/D
    private String payAmount;

    public PayBean(String payWay, String sellWay, String payAmount) {
        this.payWay = payWay;
        this.sellWay = sellWay;
        this.payAmount = payAmount;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getSellWay() {
        return sellWay;
    }

    public String getPayAmount() {
        return payAmount;
    }
}
