/*
 * Serializable holder for eight String fields, all prefixed order_, that match Car's order_ fields
 * name for name; each value is stored and returned unchanged.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 车主抢到的订单
 */
public class Order implements Serializable{
    private String order_add;
    private String order_createtime;
    /**
     * order_id is held as text, so comparisons must use equals rather than ==.
     */
    private String order_id;
    /**
     * order_status is a raw String; no status codes are decoded here.
     */
    private String order_status;
    private String order_tel;
    private String order_stdno;
    private String order_idcard;
    private String order_name;

    public String getOrder_add() {
        return order_add;
    }

    public void setOrder_add(String order_add) {
        this.order_add = order_add;
    }

    /**
     * Returns the time text as received, which may be null.
     */
    public String getOrder_createtime() {
        return order_createtime;
    }

    public void setOrder_createtime(String order_createtime) {
        this.order_createtime = order_createtime;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    /**
     * Kept as text, so leading zeros and symbols in the number are preserved.
     */
    public String getOrder_tel() {
        return order_tel;
    }

    public void setOrder_tel(String order_tel) {
        this.order_tel = order_tel;
    }

    public String getOrder_stdno() {
        return order_stdno;
    }

    public void setOrder_stdno(String order_stdno) {
        this.order_stdno = order_stdno;
    }

    public String getOrder_idcard() {
        return order_idcard;
    }

    public void setOrder_idcard(String order_idcard) {
        this.order_idcard = order_idcard;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }
}
