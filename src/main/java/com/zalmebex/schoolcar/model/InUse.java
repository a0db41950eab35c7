/*
 * Serializable holder for six String fields of an order in progress, each stored and returned
 * unchanged by its getter and setter.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 使用中的订单：时长、费用、预计等
 */
public class InUse implements Serializable{
    /**
     * shijian and feiyong use the same names as in Car, so matching values can be moved between
     * the two classes.
     */
    private String shijian;
    private String feiyong;
    private String yuji;
    private String number;
    /**
     * createtime is kept as text; nothing here parses or formats it.
     */
    private String createtime;
    private String phone;

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getFeiyong() {
        return feiyong;
    }

    public void setFeiyong(String feiyong) {
        this.feiyong = feiyong;
    }

    public String getYuji() {
        return yuji;
    }

    public void setYuji(String yuji) {
        this.yuji = yuji;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
