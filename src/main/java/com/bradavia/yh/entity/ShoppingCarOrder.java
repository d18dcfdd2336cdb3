/*
 * Groups one supplier's cart goods into a pending order with a type code and that supplier's start
 * amount.
 */
package com.bradavia.yh.entity;

import java.util.List;

public class ShoppingCarOrder {
    /**
     * Not checked: any int, not just 0, 1 or 2, is stored as is.
     */
    private int orderType;  //0代表普通商品订单，1代表闪购商品订单 2代表设备抵押购买
    private  String supcustNo;  //供应商编号
    private List<Goods> goodses;  //该供应商下面商品情况
    private  String startMoney;  //该供应商设置的起送费用
    /**
     * The only constructor, so every instance needs all four values up front; the list is stored
     * by reference, so later changes to the caller's list show through getGoodses.
     */
    public ShoppingCarOrder(int orderType, String supcustNo, List<Goods> goodses, String startMoney) {
        this.orderType = orderType;
        this.supcustNo = supcustNo;
        this.goodses = goodses;
        this.startMoney = startMoney;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getSupcustNo() {
        return supcustNo;
    }

    public void setSupcustNo(String supcustNo) {
        this.supcustNo = supcustNo;
    }

    public List<Goods> getGoodses() {
        return goodses;
    }

    public void setGoodses(List<Goods> goodses) {
        this.goodses = goodses;
    }

    public String getStartMoney() {
        return startMoney;
    }

    public void setStartMoney(String startMoney) {
        this.startMoney = startMoney;
    }
}
