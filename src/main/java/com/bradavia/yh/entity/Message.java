/*
 * A notice made of text fields with getters only. The type and state codes are strings, so they
 * are compared as text, and data means something only for order notices.
 */
package com.bradavia.yh.entity;

/**
 * 消息公告
 */
public class Message {
    private String noticeNo;
    private String title;
    private String content;
    private String noticeType;//3订单消息
    private String data;//订单消息的单号
    private String state;//1/3 显示，1/0 标为已读
    private String createDate;

    public String getNoticeNo() {
        return noticeNo;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public String getData() {
        return data;
    }

    public String getState() {
        return state;
    }

    public String getCreateDate() {
        return createDate;
    }
}
