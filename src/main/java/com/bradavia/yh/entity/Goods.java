/*
 * Describes one goods item as both loaded data and local cart state. The upper fields cover the
 * item, its prices, order limits and promotion; the lower ones track cart count, stock, gift and
 * check status and the supplier group. One object can be saved by LitePal and passed on as
 * Serializable. Only some fields have setters, such as the cart count, stock, promotion and group
 * fields. Fields without setters, such as salePrice, unit and the promotion dates, can only come
 * from the loaded data.
 */
package com.bradavia.yh.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 商品。Gson 按字段名读服务器的商品 JSON，LitePal 存为 Goods 表（一个字段一列）。
 * 下半部分是本地的购物车和促销状态，不来自服务器。
 */
public class Goods extends DataSupport implements Serializable {

    /**
     * A fixed version id lets a serialized Goods still be read after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String itemNo;//商品编码
    private String itemName;//商品名称
    private String itemSize;//规格
    private String unit;//单位
    /**
     * Purchase price, kept apart from salePrice. setPrice can replace it, while salePrice has no
     * setter.
     */
    private double price;//进货价
    private double salePrice;//零售价
    private String itemClsno;//商品类别编码
    private String supcustNo;//供应商编码
    private String deliveryType;//配送方式 1直送 2仓库库存 3不限库存
    private String stockType;//0常温 1/2/3冷藏冷冻
    private String specType;//1隐藏的子规格 2有多规格的母商品
    private String fillState;//1缺货
    /**
     * Order limits are ints, so a value missing from the loaded data reads as 0 rather than null.
     */
    private int minSupplyQty;//起订量
    private int maxSupplyQty;//最大订量
    private int supplySpec;//订货倍数
    private String imageUrl;//主图
    /**
     * Splitting on commas gives one URL per detail image; for example "a.jpg,b.jpg" yields two.
     */
    private String picUrl;//详情图，逗号分隔
    private String promotionSheetNo;//促销单号 SD/BG/BF/FS 开头
    private double promotionPrice;//促销价
    private String startDate;//促销开始时间
    private String endDate;//促销结束时间
    private int limitedQty;//限购数量
    private String parentItemNo;//母商品编码
    private String modifyDate;//修改时间
    /**
     * The int default 0 differs from the normal value 1, so an item whose status was never set
     * does not count as normal.
     */
    private int status;//状态 1正常
    private double fsPromotionPrice;//首单价
    /**
     * Has neither getter nor setter, so only reflection-based loading or saving touches it.
     */
    private int serialNo;//排序号
    private String validEndDate;//兑换有效期
    private String createDate;//创建时间
    /**
     * The quantity bought is text, unlike buyCount, which is an int.
     */
    private String buyQty;//购买数量
    private String sheetNo;//单号
    /**
     * The only public field, so callers can change it directly as well as through setBuyCount;
     * both reach the same value.
     */
    public int buyCount;//购物车数量
    /**
     * Stock can be fractional here, while Constant.gss keeps stock per item code as text.
     */
    private double stockQty;//可用库存
    private String buyflag;//0可享首单价 -1不可
    private String fsPromotionSheetNo;//首单促销单号
    private int alreadyExchange;//已兑换数量
    private int canExchange;//可兑换数量
    private String flowNo;
    private String batchNo;
    private String isGift;//2赠品
    private String ratio;//买赠比例，如 10:1
    private String promotionNo;
    /**
     * Because 0 means selected, a freshly created Goods counts as selected until setIscheck(1) is
     * called.
     */
    private int ischeck;//0选中 1未选中
    /**
     * The int default 0 marks a fresh object as an ordinary item. The values 101 to 103 are the
     * same group codes that CarPay.state uses.
     */
    private int state;//0普通 101常温 102冷藏 103直送
    /**
     * These three and minmonery match CarPay's fields in name and type, so an item can carry its
     * group header's phone, name and minimum amount.
     */
    private String phone;//供应商电话
    private String platform;//供应商名称
    private String minmonery;//起送金额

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

    public String getItemSize() {
        return itemSize;
    }

    public void setItemSize(String itemSize) {
        this.itemSize = itemSize;
    }

    public String getUnit() {
        return unit;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public String getItemClsno() {
        return itemClsno;
    }

    public String getSupcustNo() {
        return supcustNo;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getStockType() {
        return stockType;
    }

    public String getSpecType() {
        return specType;
    }

    public String getFillState() {
        return fillState;
    }

    public int getMinSupplyQty() {
        return minSupplyQty;
    }

    public int getMaxSupplyQty() {
        return maxSupplyQty;
    }

    public void setMaxSupplyQty(int maxSupplyQty) {
        this.maxSupplyQty = maxSupplyQty;
    }

    public int getSupplySpec() {
        return supplySpec;
    }

    public void setSupplySpec(int supplySpec) {
        this.supplySpec = supplySpec;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPromotionSheetNo() {
        return promotionSheetNo;
    }

    public void setPromotionSheetNo(String promotionSheetNo) {
        this.promotionSheetNo = promotionSheetNo;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(double promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getLimitedQty() {
        return limitedQty;
    }

    public void setLimitedQty(int limitedQty) {
        this.limitedQty = limitedQty;
    }

    public String getParentItemNo() {
        return parentItemNo;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public int getStatus() {
        return status;
    }

    public double getFsPromotionPrice() {
        return fsPromotionPrice;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getBuyQty() {
        return buyQty;
    }

    public String getSheetNo() {
        return sheetNo;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public double getStockQty() {
        return stockQty;
    }

    public void setStockQty(double stockQty) {
        this.stockQty = stockQty;
    }

    public String getBuyflag() {
        return buyflag;
    }

    public void setBuyflag(String buyflag) {
        this.buyflag = buyflag;
    }

    public String getFsPromotionSheetNo() {
        return fsPromotionSheetNo;
    }

    public void setFsPromotionSheetNo(String fsPromotionSheetNo) {
        this.fsPromotionSheetNo = fsPromotionSheetNo;
    }

    public int getAlreadyExchange() {
        return alreadyExchange;
    }

    public void setAlreadyExchange(int alreadyExchange) {
        this.alreadyExchange = alreadyExchange;
    }

    public int getCanExchange() {
        return canExchange;
    }

    public void setCanExchange(int canExchange) {
        this.canExchange = canExchange;
    }

    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getIsGift() {
        return isGift;
    }

    public void setIsGift(String isGift) {
        this.isGift = isGift;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getPromotionNo() {
        return promotionNo;
    }

    public void setPromotionNo(String promotionNo) {
        this.promotionNo = promotionNo;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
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

    public String getMinmonery() {
        return minmonery;
    }

    public void setMinmonery(String minmonery) {
        this.minmonery = minmonery;
    }
}
