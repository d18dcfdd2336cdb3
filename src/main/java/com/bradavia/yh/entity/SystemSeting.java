/*
 * Stores the app-wide settings as one LitePal-persisted row: update address, names, display text,
 * six hot-search words, a chat-service key, icon URLs and on/off values for several payment
 * methods. Every field is a String with a plain getter and setter, so flags and URLs alike are
 * stored and returned without parsing or checks. Callers decide what each string value means.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 *
 * AutoUpdate 自动升级地址
 * AppName 系统名称
 * CompanyName 公司名称
 * FsText 展示文字
 * isStock 是否库存提示
 * FastPay 快速支付
 * hotWord1  热搜词语1
 * hotWord2  热搜词语2
 * hotWord3  热搜词语3
 * hotWord4  热搜词语4
 * hotWord5  热搜词语5
 * hotWord6  热搜词语6
 * meiqiaKey  美洽key
 * picUrl  商品分类图标
 *
 * normal  常温图标
 * refrigeration 冰冻接送图标
 * codPay  货到付款
 * czPay  储值支付
 * wxPay  微信支付
 * zfbPay  支付宝支付
 */

public class SystemSeting extends DataSupport {
    /**
     * The hot words are six separate fields rather than a list, so a caller collecting them must
     * read hotWord1 to hotWord6 one by one, and adding a seventh means a new field and column.
     */
    private String hotWord1;
    private String hotWord2;
    private String hotWord3;
    private String hotWord4;
    private String hotWord5;
    private String hotWord6;
    private String autoUpdate;
    private String appName;
    private String companyName;
    private String fsText;
    /**
     * A String rather than a boolean, so whether stock hints are on depends on how callers compare
     * this value.
     */
    private String isStock;
    private String fastPay;//快速支付
    private String meiqiaKey;
    private String picUrl;

    /**
     * The two delivery-temperature values are plain strings; nothing here chooses between them.
     */
    private String normal;//常温接送
    private String refrigeration;//冷藏接送
    /**
     * Each payment option, including tlPay and unPay below, is its own String field; this class
     * holds no rule about which may be on together.
     */
    private String codPay;//货到付款
    private String czPay;//储值支付
    private String wxPay;//微信支付
    private String zfbPay;//支付宝支付

    /**
     * Stored as given; no URL validation or normalisation is done.
     */
    private String wxVisitUrl;//微信访问路径；

    private String tlPay; //通联支付
    private String unPay; //银联支付

    /**
     * Each getter returns the field as stored; a field never set on this instance holds Java's
     * default null.
     */
    public String getUnPay() {
        return unPay;
    }

    public void setUnPay(String unPay) {
        this.unPay = unPay;
    }

    public String getTlPay() {
        return tlPay;
    }

    public void setTlPay(String tlPay) {
        this.tlPay = tlPay;
    }

    public String getWxVisitUrl() {
        return wxVisitUrl;
    }

    public void setWxVisitUrl(String wxVisitUrl) {
        this.wxVisitUrl = wxVisitUrl;
    }

    public String getHotWord1() {
        return hotWord1;
    }

    public void setHotWord1(String hotWord1) {
        this.hotWord1 = hotWord1;
    }

    public String getHotWord2() {
        return hotWord2;
    }

    public void setHotWord2(String hotWord2) {
        this.hotWord2 = hotWord2;
    }

    public String getHotWord3() {
        return hotWord3;
    }

    public void setHotWord3(String hotWord3) {
        this.hotWord3 = hotWord3;
    }

    public String getHotWord4() {
        return hotWord4;
    }

    public void setHotWord4(String hotWord4) {
        this.hotWord4 = hotWord4;
    }

    public String getHotWord5() {
        return hotWord5;
    }

    public void setHotWord5(String hotWord5) {
        this.hotWord5 = hotWord5;
    }

    public String getHotWord6() {
        return hotWord6;
    }

    public void setHotWord6(String hotWord6) {
        this.hotWord6 = hotWord6;
    }

    public String getMeiqiaKey() {
        return meiqiaKey;
    }

    public void setMeiqiaKey(String meiqiaKey) {
        this.meiqiaKey = meiqiaKey;
    }

    public String getAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(String autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getFsText() {
        return fsText;
    }

    public void setFsText(String fsText) {
        this.fsText = fsText;
    }

    public String getIsStock() {
        return isStock;
    }

    public void setIsStock(String isStock) {
        this.isStock = isStock;
    }

    public String getFastPay() {
        return fastPay;
    }

    public void setFastPay(String fastPay) {
        this.fastPay = fastPay;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getRefrigeration() {
        return refrigeration;
    }

    public void setRefrigeration(String refrigeration) {
        this.refrigeration = refrigeration;
    }

    /**
     * Each payment getter returns only the stored text; any check for an enabled option belongs to
     * callers.
     */
    public String getCodPay() {
        return codPay;
    }

    public void setCodPay(String codPay) {
        this.codPay = codPay;
    }

    public String getCzPay() {
        return czPay;
    }

    public void setCzPay(String czPay) {
        this.czPay = czPay;
    }

    public String getWxPay() {
        return wxPay;
    }

    public void setWxPay(String wxPay) {
        this.wxPay = wxPay;
    }

    public String getZfbPay() {
        return zfbPay;
    }

    public void setZfbPay(String zfbPay) {
        this.zfbPay = zfbPay;
    }
}
