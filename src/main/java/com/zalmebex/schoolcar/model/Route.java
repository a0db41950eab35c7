/*
 * Serializable record of one passenger trip, with its order id, the add field, creation time,
 * feiyong and zhuangtai. Every value is a string taken as-is from the server.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 乘客的一条行程
 */
public class Route implements Serializable{
    private String order_id;
    private String add;
    private String createtime;
    /**
     * Not numeric here, so sums or comparisons need parsing first.
     */
    private String feiyong;
    /**
     * Kept verbatim, so any check against a status code is a string comparison.
     */
    private String zhuangtai;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getFeiyong() {
        return feiyong;
    }

    public void setFeiyong(String feiyong) {
        this.feiyong = feiyong;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }
}
