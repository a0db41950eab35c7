/*
 * Holds twenty String fields for a car and, in the order_ fields, for the order attached to it.
 * The getters and setters store and return values unchanged, with no validation or conversion, so
 * numbers and codes stay text and must be compared with equals. Being Serializable lets a Car
 * travel in an Intent extra or a Bundle.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 车主的车辆及其当前订单状态
 */
public class Car implements Serializable{
    /**
     * The car's own id, separate from order_id, which belongs to the attached order.
     */
    private String id;
    private String carNumber;
    private String typeid;
    private String number;
    private String car_name;
    private String gimages;
    private String plan;
    /**
     * status and zhuangtai are two independent fields; neither is derived from the other here.
     */
    private String status;
    private String zhuangtai;
    private String jiaoche;
    /**
     * The order_ fields match Order's fields name for name, so values can be copied one to one
     * between the two classes.
     */
    private String order_status;
    private String order_id;
    private String order_add;
    /**
     * Kept as the text that was received; nothing here parses it as a date.
     */
    private String order_createtime;
    private String order_tel;
    private String order_stdno;
    private String order_idcard;
    private String order_name;
    /**
     * shijian and feiyong share their names with fields of InUse, and both are kept as raw text.
     */
    private String shijian;
    private String feiyong;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getGimages() {
        return gimages;
    }

    public void setGimages(String gimages) {
        this.gimages = gimages;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }

    public String getJiaoche() {
        return jiaoche;
    }

    public void setJiaoche(String jiaoche) {
        this.jiaoche = jiaoche;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_add() {
        return order_add;
    }

    public void setOrder_add(String order_add) {
        this.order_add = order_add;
    }

    public String getOrder_createtime() {
        return order_createtime;
    }

    public void setOrder_createtime(String order_createtime) {
        this.order_createtime = order_createtime;
    }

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

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    /**
     * Returns the raw text, which may be null; callers that display it need their own null check,
     * as RouteAdapter does for a route's fee.
     */
    public String getFeiyong() {
        return feiyong;
    }

    public void setFeiyong(String feiyong) {
        this.feiyong = feiyong;
    }
}
