/*
 * Holds one coupon record as a plain serializable bean: each field is set and read only through
 * its own setter and getter, or directly for the public id, and no method checks, converts or
 * links values. Dates are kept as strings exactly as given, amounts as float or double, and the
 * batch count as an int, so any parsing or validation has to happen in the code that fills or
 * reads the object. Unset strings read as null and unset numbers as zero.
 */
package com.bradavia.yh.entity;

import java.io.Serializable;

public class Coupons implements Serializable {//优惠券
    /**
     * Fixed version number for Java serialization; changing it makes Coupons objects serialized
     * under the old value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -3702200312652579196L;

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    private String giveOutOperId; //发放人结果：
    /**
     * These date fields are plain strings with no format enforced; setGiveOutDate, setUseDate and
     * the others store whatever text they receive, including null.
     */
    private String giveOutDate; //发放日期结果：
    private String useDate; //使用时间结果：
    private String createDate;//创建时间
    private String modifyDate; //修改时间结果：
    private String itemBrandName;//按品牌类别
    private String itemTypeName;//按商品类别

    public String getGiveOutMethod() {
        return giveOutMethod;
    }

    public void setGiveOutMethod(String giveOutMethod) {
        this.giveOutMethod = giveOutMethod;
    }

    private String giveOutMethod;//发放方式
    public String getGiveOutOperId() {
        return giveOutOperId;
    }

    public void setGiveOutOperId(String giveOutOperId) {
        this.giveOutOperId = giveOutOperId;
    }

    public String getGiveOutDate() {
        return giveOutDate;
    }

    public void setGiveOutDate(String giveOutDate) {
        this.giveOutDate = giveOutDate;
    }

    public String getUseDate() {
        return useDate;
    }

    public void setUseDate(String useDate) {
        this.useDate = useDate;
    }

    public String getVipMobile() {
        return vipMobile;
    }

    public void setVipMobile(String vipMobile) {
        this.vipMobile = vipMobile;
    }

    private String vipMobile;
    public String getItemBrandName() {
        return itemBrandName;
    }
    public void setItemBrandName(String itemBrandName) {
        this.itemBrandName = itemBrandName;
    }
    private String picUri;
    public String getPicUri() {
        return picUri;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    private String itemName; //商品名称：
    private String itemNo; //商品编码：
    private String branchNo;//供应商编码
    private String itemBranhNo;//品牌编码
    /**
     * startDate and endDate are never compared in this class, so an end date earlier than the
     * start date is stored without any error.
     */
    private String startDate;//有效期开始日期
    private String endDate; //有效期结束日期
    private String memo;//备注
    private String memoTwo;//备注2
    private String flowNo;//流水编号：
    /**
     * realAmt is a float while subAmt and limitAmt are double; a value held here keeps only float
     * precision, e.g. 0.1f widens back to double as about 0.10000000149, not 0.1.
     */
    private float realAmt;//结算金额：
    private String sheetNo;//订单编号

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }


    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemoTwo() {
        return memoTwo;
    }

    public void setMemoTwo(String memoTwo) {
        this.memoTwo = memoTwo;
    }

    public float getRealAmt() {
        return realAmt;
    }

    /**
     * setRealAmt takes a float, so a caller passing a double value needs an explicit cast, which
     * rounds the value to float precision.
     */
    public void setRealAmt(float realAmt) {
        this.realAmt = realAmt;
    }





    public String getItemBranhNo() {
        return itemBranhNo;
    }

    public void setItemBranhNo(String itemBranhNo) {
        this.itemBranhNo = itemBranhNo;
    }




    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    private String status;//使用状态：
    private String itemType;//商品类别编码：

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * _state, _index and _uid are free-form strings reached through get_state, get_index, get_uid
     * and their setters; nothing else in this class reads or sets them.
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
    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }




    /**
     * getSubAmt returns a double field declared further down; several accessors in this part refer
     * to fields declared after them, which Java allows anywhere within the class body.
     */
    public double getSubAmt() {
        return subAmt;
    }

    public void setSubAmt(double subAmt) {
        this.subAmt = subAmt;
    }
    public String getCouponsNo() {
        return couponsNo;
    }

    public void setCouponsNo(String couponsNo) {
        this.couponsNo = couponsNo;
    }
    public String getCouponsType() {
        return couponsType;
    }

    public void setCouponsType(String couponsType) {
        this.couponsType = couponsType;
    }
    public double getLimitAmt() {
        return limitAmt;
    }

    public void setLimitAmt(double limitAmt) {
        this.limitAmt = limitAmt;
    }

    public String getGiveOutBatch() {
        return giveOutBatch;
    }

    public void setGiveOutBatch(String giveOutBatch) {
        this.giveOutBatch = giveOutBatch;
    }

    public String getGiveOutNo() {
        return giveOutNo;
    }

    public void setGiveOutNo(String giveOutNo) {
        this.giveOutNo = giveOutNo;
    }

    public String getCreateOperId() {
        return createOperId;
    }

    public void setCreateOperId(String createOperId) {
        this.createOperId = createOperId;
    }

    public int getBatchSum() {
        return batchSum;
    }

    public void setBatchSum(int batchSum) {
        this.batchSum = batchSum;
    }

    private double subAmt;//面额
    private String couponsNo;//优惠券编码
    private String couponsType;//优惠券类型
    /**
     * limitAmt and subAmt default to 0.0, so a coupon whose amounts were never set reads the same
     * as one explicitly set to zero.
     */
    private double limitAmt;//限额
    private String giveOutBatch;//发放批次
    private String giveOutNo;//发放编号
    private String createOperId;//创建人
    /**
     * batchSum is an int that defaults to 0 until setBatchSum is called.
     */
    private int batchSum;//批次数量
    /**
     * id is public, so code can change it without going through setId; both paths write the same
     * field.
     */
    public String id;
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


}
