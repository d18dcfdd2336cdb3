/*
 * Groups goods for a WeChat push template by class, counting goods on sale and not on sale.
 */
package com.bradavia.yh.entity;

//微信推送商品模板 分组
public class WxGoodsCategory {
    private String clsNo; //分类编号
    private String clsName; //分类名称
    /**
     * The two counts are independent ints; a class with 3 on sale and 2 not has 5 goods, but
     * nothing here computes that total.
     */
    private int onsale; //在售商品数量
    private int unsale; //不在售商品数量

    public int getUnsale() {
        return unsale;
    }

    public void setUnsale(int unsale) {
        this.unsale = unsale;
    }

    public int getOnsale() {
        return onsale;
    }

    public void setOnsale(int onsale) {
        this.onsale = onsale;
    }

    public String getClsName() {
        return clsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public String getClsNo() {
        return clsNo;
    }

    public void setClsNo(String clsNo) {
        this.clsNo = clsNo;
    }
}
