/*
 * Holds an order header as a LitePal model: extending DataSupport lets LitePal map its fields to a
 * table row and gives the object save, update and delete calls, while Serializable lets it be
 * passed as a whole. The fields cover supplier and branch details, payment amounts and flags,
 * order state and source, dates and item count, each reached only through its own getter and
 * setter. No method derives one amount from another, so totals and their paid and discounted parts
 * stay consistent only if the code that fills the object keeps them so.
 */
package com.bradavia.yh.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class Master extends DataSupport implements Serializable {
    /**
     * serialVersionUID is static, so LitePal does not map it as a column; it fixes the serialized
     * form, and changing it breaks reading back Master objects serialized earlier.
     */
    private static final long serialVersionUID = 3355140244828924210L;
    private String supcustAddress;//供应商地址

    public String getSupcustAddress() {
        return supcustAddress;
    }

    public void setSupcustAddress(String supcustAddress) {
        this.supcustAddress = supcustAddress;
    }

    private String yhBranchName;//用户所属门店名称
    private String yhBranchAddress;//用户所属门店地址

    public String getYhBranchName() {
        return yhBranchName;
    }

    public void setYhBranchName(String yhBranchName) {
        this.yhBranchName = yhBranchName;
    }

    public String getYhBranchAddress() {
        return yhBranchAddress;
    }

    public void setYhBranchAddress(String yhBranchAddress) {
        this.yhBranchAddress = yhBranchAddress;
    }

    private String supTel;//供应商电话
    private String supcustName;//供应商名称

    public String getSupTel() {
        return supTel;
    }

    public void setSupTel(String supTel) {
        this.supTel = supTel;
    }

    public String getSupcustName() {
        return supcustName;
    }

    public void setSupcustName(String supcustName) {
        this.supcustName = supcustName;
    }

    /**
     * createDate and modifyDate are strings, so no date format or ordering between them is
     * checked.
     */
    private String createDate;//订单创建时间


    public String getBranchTel() {
        return branchTel;
    }

    public void setBranchTel(String branchTel) {
        this.branchTel = branchTel;
    }

    private String branchTel; //电话

    public String getDbranchNo() {
        return dbranchNo;
    }

    public void setDbranchNo(String dbranchNo) {
        this.dbranchNo = dbranchNo;
    }

    private String dbranchNo; //送货地点


    public String getBranchNo() {
        return branchNo;
    }

    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    private String branchNo; //供应商编码 ：
    private String supcustNo;
    /**
     * id is an int and reads 0 until it is set.
     */
    private int id;

    public String getSupcustNo() {
        return supcustNo;
    }

    public void setSupcustNo(String supcustNo) {
        this.supcustNo = supcustNo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOnlinePayway() {
        return onlinePayway;
    }

    public void setOnlinePayway(String onlinePayway) {
        this.onlinePayway = onlinePayway;
    }
    private String onlinePayway;

    public double getDiscountAmt() {
        return discountAmt;
    }

    public void setDiscountAmt(double discountAmt) {
        this.discountAmt = discountAmt;
    }

    public double getCouponsAmt() {
        return couponsAmt;
    }

    public void setCouponsAmt(double couponsAmt) {
        this.couponsAmt = couponsAmt;
    }

    public double getOnlinePayAmt() {
        return onlinePayAmt;
    }

    public void setOnlinePayAmt(double onlinePayAmt) {
        this.onlinePayAmt = onlinePayAmt;
    }

    public double getCzPayAmt() {
        return czPayAmt;
    }

    public void setCzPayAmt(double czPayAmt) {
        this.czPayAmt = czPayAmt;
    }

    public double getCodPayAmt() {
        return codPayAmt;
    }

    public void setCodPayAmt(double codPayAmt) {
        this.codPayAmt = codPayAmt;
    }

    public String getApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(String approveFlag) {
        this.approveFlag = approveFlag;
    }

    /**
     * The amount fields are doubles defaulting to 0.0; binary doubles cannot hold most cent values
     * exactly, e.g. 0.1 + 0.2 gives 0.30000000000000004, so a sum of these fields may not compare
     * equal to a stored total such as sheetAmt.
     */
    private double discountAmt; //  总优惠
    private double couponsAmt;
    private double onlinePayAmt;
    private double czPayAmt; //  钱包内部充值
    private double codPayAmt;
    /**
     * approveFlag, acctFlag and orderState are free strings; no set of allowed values is enforced
     * here, so any text, including null, is stored.
     */
    private String approveFlag;


    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    private String transNo;
    private String memo; //备注：

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    private double sheetAmt; //总金额：
    private String acctFlag;
    private String modifyDate;

    public double getSheetAmt() {
        return sheetAmt;
    }

    public void setSheetAmt(double sheetAmt) {
        this.sheetAmt = sheetAmt;
    }

    public String getAcctFlag() {
        return acctFlag;
    }

    public void setAcctFlag(String acctFlag) {
        this.acctFlag = acctFlag;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    private double realPayAmt; //   实付金额：
    private String orderState; //  订单状态
    private String sheetSource; //  订单来源
    private String orderNo;
    private String orderMan;
    private String manager;
    /**
     * itemQty is an int that defaults to 0 and changes only through setItemQty; no method here
     * counts items to fill it.
     */
    private int itemQty;

    public double getRealPayAmt() {
        return realPayAmt;
    }

    public void setRealPayAmt(double realPayAmt) {
        this.realPayAmt = realPayAmt;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getSheetSource() {
        return sheetSource;
    }

    public void setSheetSource(String sheetSource) {
        this.sheetSource = sheetSource;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderMan() {
        return orderMan;
    }

    public void setOrderMan(String orderMan) {
        this.orderMan = orderMan;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public int getItemQty() {
        return itemQty;
    }

    public void setItemQty(int itemQty) {
        this.itemQty = itemQty;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    /**
     * payWay is a separate string from onlinePayway; setting one leaves the other unchanged.
     */
    private String payWay; //   结账方式
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

}
