/*
 * Describes one supplier for the shopping screens: number, name, category name, two image URLs,
 * phone and minimum delivery amount, each behind a getter/setter pair. It is Serializable, so
 * instances can be passed whole through Java serialization.
 */
package com.bradavia.yh.entity;

import java.io.Serializable;

public class Supcust implements Serializable {
    /**
     * Fixed at 1L, so serialized instances stay readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String supcustNo;//企业编号
    private String supcustName;
    private String itemClsName;
    private String picUrl;
    private String imageUrl;
    /**
     * A double here, while ShoppingCarOrder keeps its start amount as a String, so comparing the
     * two needs a parse.
     */
    private double minDeliveryMomey;//最小送货金额
    private String supTel;//电话号码
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSupcustNo() {
        return supcustNo;
    }

    public void setSupcustNo(String supcustNo) {
        this.supcustNo = supcustNo;
    }

    public String getSupcustName() {
        return supcustName;
    }

    public void setSupcustName(String supcustName) {
        this.supcustName = supcustName;
    }

    public String getItemClsName() {
        return itemClsName;
    }

    public void setItemClsName(String itemClsName) {
        this.itemClsName = itemClsName;
    }

    public String getSupTel() {
        return supTel;
    }

    public void setSupTel(String supTel) {
        this.supTel = supTel;
    }

    public double getMinDeliveryMomey() {
        return minDeliveryMomey;
    }

    public void setMinDeliveryMomey(double minDeliveryMomey) {
        this.minDeliveryMomey = minDeliveryMomey;
    }
}
