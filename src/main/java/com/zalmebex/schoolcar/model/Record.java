/*
 * Serializable record of one passenger top-up: amount, type and creation time as raw strings, each
 * null until its setter runs.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 乘客的一条充值记录
 */
public class Record implements Serializable{
    private String money;
    private String type;
    private String createtime;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
