/*
 * Saves the pair of server addresses as a LitePal row. The constructor sets both, and there are no
 * accessors.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/**
 * 当前使用的服务器地址
 */
public class MyUrl extends DataSupport {
    private String appBaseUrl;
    private String baseUrl;

    public MyUrl(String appBaseUrl, String baseUrl) {
        this.appBaseUrl = appBaseUrl;
        this.baseUrl = baseUrl;
    }
}
