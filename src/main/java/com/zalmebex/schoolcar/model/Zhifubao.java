/*
 * Serializable Alipay order reply with txt and money. txt carries quotes as delivered, so it must
 * be passed on unaltered.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 支付宝下单：txt为带引号的订单串，money为余额
 */
public class Zhifubao implements Serializable{
    private String txt;
    private String money;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
