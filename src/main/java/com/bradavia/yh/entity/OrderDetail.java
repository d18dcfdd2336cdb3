/*
 * Holds one order line: item number, name, size, unit, quantities, price, promotion and sheet
 * numbers, dates and points, each behind a plain getter and setter. It is Serializable with a
 * fixed version number, so it can be passed or stored as a whole. No method validates values or
 * derives one from another; for example no line total is computed from qty and price.
 */
package com.bradavia.yh.entity;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    /**
     * Changing this number makes OrderDetail objects serialized earlier fail to read back with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 709493326566725983L;
    private String itemNo; //商品编码：
    private String itemName;//商品名称

    public String getItemSize() {
        return itemSize;
    }

    public void setItemSize(String itemSize) {
        this.itemSize = itemSize;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getYhQty() {
        return yhQty;
    }

    public void setYhQty(double yhQty) {
        this.yhQty = yhQty;
    }

    /**
     * yhQty, qty, arriveCount and supcustLimit are doubles that default to 0.0, so fractional
     * quantities such as 1.5 are accepted and an unset value reads as zero.
     */
    private double yhQty;
    private String itemSize;//规格
    private String deliveryType;//发货方式

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getPreNo() {
        return preNo;
    }

    public void setPreNo(String preNo) {
        this.preNo = preNo;
    }

    private String preNo; //预订会员卡号

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * point is a String rather than a number, so callers must parse it and handle null or
     * non-numeric text themselves.
     */
    private String point; //订单赠送积分
    private double qty; //数量：
    private String modifyDate;//修改时间
    private String itemUnitNo;//单位编号

    public String getItemUnitNo() {
        return itemUnitNo;
    }

    public void setItemUnitNo(String itemUnitNo) {
        this.itemUnitNo = itemUnitNo;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    public double getSupcustLimit() {
        return supcustLimit;
    }

    public void setSupcustLimit(double supcustLimit) {
        this.supcustLimit = supcustLimit;
    }

    private String itemUnit; //单位
    private double supcustLimit;//会员限购
    private double arriveCount;
    private double price;

    public double getArriveCount() {
        return arriveCount;
    }

    public void setArriveCount(double arriveCount) {
        this.arriveCount = arriveCount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getParentItemQty() {
        return parentItemQty;
    }

    public void setParentItemQty(String parentItemQty) {
        this.parentItemQty = parentItemQty;
    }

    /**
     * parentItemQty is a String while qty is a double, so comparing or combining them needs this
     * field parsed first.
     */
    private String parentItemQty;  // 父级商品数量

    public String getItemSubno() {
        return itemSubno;
    }

    public void setItemSubno(String itemSubno) {
        this.itemSubno = itemSubno;
    }

    private String itemSubno;  // 商品子编号

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * createDate and modifyDate are strings; no date format is checked here.
     */
    private String createDate;  // 生成时间

    public String getPromotionSheetNo() {
        return promotionSheetNo;
    }

    public void setPromotionSheetNo(String promotionSheetNo) {
        this.promotionSheetNo = promotionSheetNo;
    }

    private String promotionSheetNo;

    public String getSupcustNo() {
        return supcustNo;
    }

    public void setSupcustNo(String supcustNo) {
        this.supcustNo = supcustNo;
    }

    private String supcustNo;

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    /**
     * sheetNo is declared after its accessors, which Java allows; it is null until setSheetNo is
     * called.
     */
    private String sheetNo;  // 订单

}
