/*
 * Groups the micro-shop search result types; the outer class holds no data itself.
 */
package com.bradavia.yh.entity;

/**
 * 微店商品查询结果
 */
public class WxGoodsSearch {

    /**
     * 微店的一件商品
     */
    public static class GoodsDetail {
        /**
         * Being a static nested class, GoodsDetail can be created without an outer WxGoodsSearch
         * object. Its fields have no setters, so they are filled only by reflection.
         */
        private String itemNo;
        private String itemName;
        private String imageUrl;
        private double salePrice;//零售价
        private String status;//0未上架

        public String getItemNo() {
            return itemNo;
        }

        public String getItemName() {
            return itemName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public double getSalePrice() {
            return salePrice;
        }

        public String getStatus() {
            return status;
        }
    }
}
