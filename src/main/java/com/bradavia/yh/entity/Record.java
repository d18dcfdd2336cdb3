/*
 * A LitePal DataSupport entity, so each instance can persist as a row holding one item-name
 * string.
 */
package com.bradavia.yh.entity;

import org.litepal.crud.DataSupport;

/*
*搜索历史记录
 */
public class Record extends DataSupport {
    private String Itemname;

    public String getItemname() {
        return Itemname;
    }

    public void setItemname(String Itemname) {
        this.Itemname = Itemname;
    }
}
