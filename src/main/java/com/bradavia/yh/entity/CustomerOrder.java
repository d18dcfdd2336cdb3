/*
 * A customer's online retail order, kept as a LitePal row. Every field is text, amounts and
 * quantities included, so numbers must be parsed before use.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 顾客的线上零售订单。items 是数组，另存为 JSON 文本 item。
 */
public class CustomerOrder extends DataSupport {
    private String sheetNo;//单号
    private String date;//下单时间 yyyy-MM-dd HH:mm:ss
    private String type;
    private String transferType;//1自提 3门店配送
    private String orderState;//订单状态
    private String modifyDate;//修改时间
    private String customer;//顾客
    private String customerPhone;//顾客电话
    private String sheetQty;//商品数量
    /**
     * Compare amounts as numbers, not text: as strings "9.5" sorts after "10".
     */
    private String sheetAmt;//订单金额
    private String dispatchAmt;//配送费
    private String address;//收货地址
    /**
     * A list cannot go into one LitePal column, so the items are kept as JSON text. setItem is the
     * only setter, so this is the one field that can be replaced after the object is filled.
     */
    private String item;//商品明细 JSON
    private String payWay;//支付方式 RMB/WX/SAV/YHQ/VIP

    public String getSheetNo() {
        return sheetNo;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getTransferType() {
        return transferType;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getSheetQty() {
        return sheetQty;
    }

    public String getSheetAmt() {
        return sheetAmt;
    }

    public String getDispatchAmt() {
        return dispatchAmt;
    }

    public String getAddress() {
        return address;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getPayWay() {
        return payWay;
    }
}
