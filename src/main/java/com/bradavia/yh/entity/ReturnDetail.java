/*
 * Carries one returned-goods line as plain fields with getter/setter pairs; nothing is validated
 * or derived, so callers set and read every value themselves.
 */
package com.bradavia.yh.entity;

/**
 * 退货明细
 */

public class ReturnDetail {
	private String Id; // 表示编号
	/**
	 * Both quantity fields are plain ints, and their setters store zero or negative values
	 * unchanged.
	 */
	private int realQty; // 表示 实退数量
	private String itemNo; // 表示 商品编号
	private String itemSize;// 表示 规格
	private String itemName;// 表示 商品名称
	/**
	 * Held as a double, so a line total such as 3 × 0.1 comes out as 0.30000000000000004 and needs
	 * rounding before display.
	 */
	private double avgPrice;// 表示 单价
	private int zsQty;// 表示 转赠数量
	private String itemSubno;// 表示 子商品编号
	/**
	 * Kept as a raw string and never parsed here, so its format is whatever the caller supplies.
	 */
	private String createDate;// 表示 创建日期
	private String sheetNo;// 表示 序号

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public int getRealQty() {
		return realQty;
	}

	public void setRealQty(int realQty) {
		this.realQty = realQty;
	}

	public String getItemNo() {
		return itemNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public String getItemSize() {
		return itemSize;
	}

	public void setItemSize(String itemSize) {
		this.itemSize = itemSize;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public double getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}

	public int getZsQty() {
		return zsQty;
	}

	public void setZsQty(int zsQty) {
		this.zsQty = zsQty;
	}

	public String getItemSubno() {
		return itemSubno;
	}

	public void setItemSubno(String itemSubno) {
		this.itemSubno = itemSubno;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSheetNo() {
		return sheetNo;
	}

	public void setSheetNo(String sheetNo) {
		this.sheetNo = sheetNo;
	}

}
