/*
 * Serializable holder for sixteen String fields about an owner. Each has a plain getter and setter
 * that store and return the value unchanged, with no validation.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 车主信息（登录/注册返回，交接订单时也用它装车主资料），缓存在CONST.saveOwnerInfo
 */
public class Owner implements Serializable{
    private String id;
    private String phone;
    private String password;
    private String name;
    private String avatar;
    /**
     * sid and sname are separate fields; LeaseCar also has a field named sid.
     */
    private String sid;
    private String sname;
    private String xing;
    private String dingdan;
    /**
     * lasttime is kept as text as received, and nothing here parses it.
     */
    private String lasttime;
    private String account;
    private String paizhao;
    /**
     * car_name matches the field of the same name on Car.
     */
    private String car_name;
    /**
     * order_sn has no field of the same name among Order's order_ fields.
     */
    private String order_sn;
    /**
     * Order and Car hold a separate field named order_idcard.
     */
    private String idcard;
    /**
     * status is text; Car also has a status field, which is kept separately.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getXing() {
        return xing;
    }

    public void setXing(String xing) {
        this.xing = xing;
    }

    public String getDingdan() {
        return dingdan;
    }

    public void setDingdan(String dingdan) {
        this.dingdan = dingdan;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPaizhao() {
        return paizhao;
    }

    public void setPaizhao(String paizhao) {
        this.paizhao = paizhao;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
