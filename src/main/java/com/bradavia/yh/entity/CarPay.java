/*
 * Header data for one cart group, built locally through setters. Its four fields have the same
 * names and types as the state, phone, platform and minmonery fields on Goods.
 */
package com.bradavia.yh.entity;

/**
 * 购物车里一组商品的抬头（常温、冷藏或直送供应商）
 */
public class CarPay {
    /**
     * The minimum amount is text, so it must be parsed before it can be compared with a cart
     * total.
     */
    private String minmonery;//起送金额
    /**
     * These group codes are the same ones Goods.state uses, where 0 marks an ordinary item.
     */
    private int state;//101常温 102冷藏 103直送
    private String phone;//电话，"phone" 表示没有
    private String platform;//名称

    public String getMinmonery() {
        return minmonery;
    }

    public void setMinmonery(String minmonery) {
        this.minmonery = minmonery;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
