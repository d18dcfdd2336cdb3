package com.bradavia.yh.entity;

/**
 * Data 列表的一项
 */
public class mList {
}
