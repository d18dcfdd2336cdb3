/*
 * Holds one page of a paged result: a list of mList entries together with pageNo, pageCount and a
 * group of int counters. Each value is stored and returned exactly as given; no method checks that
 * pageNo lies within pageCount or that any counter matches the size of the list. Every counter
 * reads 0 until set.
 */
package com.bradavia.yh.entity;

import java.util.List;

public class Data{
    private int cancelNum;
    private int commitNum;
    private int completeNum;
    private int detailNum;
    private int distributeNum;
    /**
     * The list is kept by reference: getList returns the same object passed to setList, so changes
     * made through either reference are seen by both; it is null until setList is called.
     */
    private List<mList> list;
    private int orderNum;
    private int pageCount;
    private int pageNo;
    private int sendNum;
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
    public int getPageCount() {
        return pageCount;
    }

    public void setDetailNum(int detailNum) {
        this.detailNum = detailNum;
    }
    public int getDetailNum() {
        return detailNum;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
    public int getPageNo() {
        return pageNo;
    }

    public void setSendNum(int sendNum) {
        this.sendNum = sendNum;
    }
    public int getSendNum() {
        return sendNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
    public int getOrderNum() {
        return orderNum;
    }

    public void setList(List<mList> list) {
        this.list = list;
    }
    public List<mList> getList() {
        return list;
    }

    public void setCancelNum(int cancelNum) {
        this.cancelNum = cancelNum;
    }
    public int getCancelNum() {
        return cancelNum;
    }

    public void setDistributeNum(int distributeNum) {
        this.distributeNum = distributeNum;
    }
    public int getDistributeNum() {
        return distributeNum;
    }

    public void setCompleteNum(int completeNum) {
        this.completeNum = completeNum;
    }
    public int getCompleteNum() {
        return completeNum;
    }

    public void setCommitNum(int commitNum) {
        this.commitNum = commitNum;
    }
    public int getCommitNum() {
        return commitNum;
    }
}
