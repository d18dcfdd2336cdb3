/*
 * Holds one promotion line for an item, with sheet, transaction and promotion numbers, quantities,
 * old and current price, parent item fields and dates, each read and written through its own
 * getter and setter. It is Serializable with a fixed version number. Quantities here are doubles
 * except giftCount, which is an int, and nothing computes gifts, limits or prices from one
 * another, so callers apply them.
 */
package com.bradavia.yh.entity;

import java.io.Serializable;

public class PromotionData implements Serializable {
    /**
     * Changing this value breaks reading back PromotionData objects that were serialized before
     * the change.
     */
    private static final long serialVersionUID = 1007951434677730095L;
    private String sheetNo; //单号：
    private String transNo;

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    private String itemNo; //商品编号

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * limitedQty is a double here while GoodsDetailPromotion keeps it as an int; copying from int
     * to double is exact, but going the other way needs a cast that drops the fraction, e.g. 2.7
     * becomes 2.
     */
    public double getLimitedQty() {
        return limitedQty;
    }

    public void setLimitedQty(double limitedQty) {
        this.limitedQty = limitedQty;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getBuyQty() {
        return buyQty;
    }

    public void setBuyQty(double buyQty) {
        this.buyQty = buyQty;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getPromotionaNo() {
        return promotionaNo;
    }

    public void setPromotionaNo(String promotionaNo) {
        this.promotionaNo = promotionaNo;
    }

    public double getReturnedQty() {
        return returnedQty;
    }

    public void setReturnedQty(double returnedQty) {
        this.returnedQty = returnedQty;
    }

    /**
     * oldPrice and price are separate doubles; no discount is derived from them here.
     */
    public double getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getParentItemNo() {
        return parentItemNo;
    }

    public void setParentItemNo(String parentItemNo) {
        this.parentItemNo = parentItemNo;
    }

    public double getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(double orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getParentItemName() {
        return parentItemName;
    }

    public void setParentItemName(String parentItemName) {
        this.parentItemName = parentItemName;
    }

    /**
     * giftRatio is a String, so any ratio it carries must be parsed by the reader.
     */
    public String getGiftRatio() {
        return giftRatio;
    }

    public void setGiftRatio(String giftRatio) {
        this.giftRatio = giftRatio;
    }

    private String itemName;//商品名称
    private double limitedQty;//限制数量
    private double price; //价格
    private double buyQty;//购买数量
    private int giftCount;//赠送数量
    private String promotionaNo; //促销编号
    private double returnedQty; //可换货数量
    private double oldPrice; //原价
    private String parentItemNo;//组合编号
    private double orderAmt; //组合最小价格
    private String parentItemName;//父级名称

    private String giftRatio;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * _state, _index and _uid are plain strings reached only through their get_ and set_ methods;
     * nothing else in this class uses them.
     */
    private String _state;

    public String get_state() {
        return _state;
    }

    public void set_state(String _state) {
        this._state = _state;
    }

    private String _index;

    public String get_index() {
        return _index;
    }

    public void set_index(String _index) {
        this._index = _index;
    }

    private String _uid;

    public String get_uid() {
        return _uid;
    }

    public void set_uid(String _uid) {
        this._uid = _uid;
    }

    /**
     * id is a public String, so it can be set directly or through setId, both writing the same
     * field; it is null until set.
     */
    public String id;
    private String createDate;//创建日期
    private String modifyDate;//修改日期

}
