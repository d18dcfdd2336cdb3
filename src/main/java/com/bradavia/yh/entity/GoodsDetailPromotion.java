/*
 * Holds one promotion entry for an item: gift details, item number, promotion type, date range,
 * quantities and price, each behind a plain getter and setter. Nothing here computes gifts from
 * buyQty, giftQty or limitedQty; callers read the fields and apply them.
 */
package com.bradavia.yh.entity;

public class GoodsDetailPromotion {//促销 标记
    private String giftNo;
    /**
     * reachVal is held as a String, so any numeric threshold it carries must be parsed by the
     * reader, and a null or non-numeric value is stored as is.
     */
    private String reachVal;
    private String startDate;
    private String itemNo;
    private String promotionType;
    private String giftUnit;
    private String giftName;//赠品名称
    private String comFlag;
    private String endDate;
    /**
     * limitedQty, buyQty and giftQty are ints that default to 0, so an unset quantity cannot be
     * told apart from an explicit zero.
     */
    private int limitedQty;//限制数量
    private int buyQty;//买多少
    private int giftQty;//赠品件数
    public String getGiftNo() {
        return giftNo;
    }

    public void setGiftNo(String giftNo) {
        this.giftNo = giftNo;
    }

    public String getReachVal() {
        return reachVal;
    }

    public void setReachVal(String reachVal) {
        this.reachVal = reachVal;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getGiftUnit() {
        return giftUnit;
    }

    public void setGiftUnit(String giftUnit) {
        this.giftUnit = giftUnit;
    }


    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getComFlag() {
        return comFlag;
    }

    public void setComFlag(String comFlag) {
        this.comFlag = comFlag;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getLimitedQty() {
        return limitedQty;
    }

    public void setLimitedQty(int limitedQty) {
        this.limitedQty = limitedQty;
    }

    public int getBuyQty() {
        return buyQty;
    }

    public void setBuyQty(int buyQty) {
        this.buyQty = buyQty;
    }

    public int getGiftQty() {
        return giftQty;
    }

    public void setGiftQty(int giftQty) {
        this.giftQty = giftQty;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * price is declared last but is used by getPrice and setPrice above; it defaults to 0.0.
     */
    private double price;
}
