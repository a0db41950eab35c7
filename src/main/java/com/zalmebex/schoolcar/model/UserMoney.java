/*
 * Serializable passenger wallet holding money, jifen and voucher as strings, so counts and amounts
 * must be parsed before any arithmetic.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 乘客钱包：余额、积分、代金券数量
 */
public class UserMoney implements Serializable{
    private String money;
    private String jifen;
    private String voucher;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
