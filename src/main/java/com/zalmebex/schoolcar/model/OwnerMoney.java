/*
 * Serializable holder for an owner's wallet balance, kept as the raw string the server returns.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 车主钱包：余额
 */
public class OwnerMoney implements Serializable{
    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
