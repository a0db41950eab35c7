/*
 * Serializable bean with nineteen string fields for the signed-in passenger, cached whole and
 * replaced by the content of each successful profile save in UserInfoActivity. Every getter
 * returns what its setter stored, or null. No field is parsed, so ids, flags and amounts are all
 * compared as text.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 登录/注册返回的乘客信息，整体缓存在CONST.saveUserInfo
 */
public class User implements Serializable{
    /**
     * Sent as "uid" in the profile-save message that UserInfoActivity builds.
     */
    private String id;
    private String phone;
    private String password;
    /**
     * Shown in the editable name box. A null here is shown as empty text, which blocks saving
     * until a name is typed.
     */
    private String name;
    /**
     * A null or empty value makes the profile screen fall back to its bundled default image.
     */
    private String avatar;
    private String sid;
    /**
     * Shown as-is in the profile screen's school line.
     */
    private String sname;
    private String rent;
    private String rent_id;
    private String jiaoche;
    private String dingdan;
    /**
     * order_id and order_oid are separate strings that are never checked against each other.
     */
    private String order_id;
    private String order_oid;
    private String paizhao;
    private String plan;
    private String renzheng;
    private String yajin;
    private String deposit;
    /**
     * Echoed back unchanged inside the profile-save message alongside the id.
     */
    private String lasttime;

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

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getRent_id() {
        return rent_id;
    }

    public void setRent_id(String rent_id) {
        this.rent_id = rent_id;
    }

    public String getJiaoche() {
        return jiaoche;
    }

    public void setJiaoche(String jiaoche) {
        this.jiaoche = jiaoche;
    }

    public String getDingdan() {
        return dingdan;
    }

    public void setDingdan(String dingdan) {
        this.dingdan = dingdan;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_oid() {
        return order_oid;
    }

    public void setOrder_oid(String order_oid) {
        this.order_oid = order_oid;
    }

    public String getPaizhao() {
        return paizhao;
    }

    public void setPaizhao(String paizhao) {
        this.paizhao = paizhao;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getRenzheng() {
        return renzheng;
    }

    public void setRenzheng(String renzheng) {
        this.renzheng = renzheng;
    }

    public String getYajin() {
        return yajin;
    }

    public void setYajin(String yajin) {
        this.yajin = yajin;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }
}
