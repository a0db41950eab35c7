/*
 * Serializable voucher with five string fields: id, name, money, time and used. Each is set and
 * read as-is.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 代金券：used为"0"时可用
 */
public class Voucher implements Serializable{
    private String id;
    private String name;
    /**
     * A string amount that is not parsed here.
     */
    private String money;
    private String time;
    /**
     * Availability is tested against the string "0", so any other text, including null, does not
     * count as "0".
     */
    private String used;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }
}
