/*
 * Serializable record of one owner's past order, holding eight strings: order id, add, creation
 * time, uname, haoshi, phone, xianshi and zhuangtai. The class itself enforces none of the rules
 * in its comment; it only stores and returns values.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 车主的一条历史订单；xianshi为"0"时可拨打电话
 */
public class SingleHistory implements Serializable{
    private String order_id;
    private String add;
    private String createtime;
    private String uname;
    private String haoshi;
    /**
     * Held next to xianshi because the class comment ties whether this number may be dialled to
     * that flag.
     */
    private String phone;
    /**
     * Compared as the string "0", so a value like "00" or " 0" would not match.
     */
    private String xianshi;
    /**
     * Raw status text with no mapping to meanings in this class.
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

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getHaoshi() {
        return haoshi;
    }

    public void setHaoshi(String haoshi) {
        this.haoshi = haoshi;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getXianshi() {
        return xianshi;
    }

    public void setXianshi(String xianshi) {
        this.xianshi = xianshi;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }
}
