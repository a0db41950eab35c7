/*
 * Serializable bean of fourteen string fields holding one trip's full details as the server
 * returns them: three ids, zhuangtai, xiangqing, times, avatar, name, number, dingdan, phone,
 * star, xing and pingjia. Every getter returns exactly what the matching setter stored, or null if
 * none ran. No field is parsed, trimmed or checked against another, so format rules belong to
 * whoever fills or reads it.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 行程详情
 */
public class RouteDetails implements Serializable{
    /**
     * order_id, oid and uid are three independent id strings, and nothing here ties one to
     * another.
     */
    private String order_id;
    private String oid;
    private String uid;
    private String zhuangtai;
    private String xiangqing;
    private String times;
    /**
     * An image address stored as text, with no check that it parses as a URI.
     */
    private String avatar;
    private String name;
    private String number;
    private String dingdan;
    private String phone;
    /**
     * star and xing are two separate strings, and setting one never changes the other.
     */
    private String star;
    private String xing;
    /**
     * May stay null when the server sends no value, so readers should allow for that.
     */
    private String pingjia;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }

    public String getXiangqing() {
        return xiangqing;
    }

    public void setXiangqing(String xiangqing) {
        this.xiangqing = xiangqing;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDingdan() {
        return dingdan;
    }

    public void setDingdan(String dingdan) {
        this.dingdan = dingdan;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getXing() {
        return xing;
    }

    public void setXing(String xing) {
        this.xing = xing;
    }

    public String getPingjia() {
        return pingjia;
    }

    public void setPingjia(String pingjia) {
        this.pingjia = pingjia;
    }
}
