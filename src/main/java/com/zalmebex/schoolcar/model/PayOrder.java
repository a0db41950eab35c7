/*
 * Serializable record of one finished payment with three string fields, all null until set and
 * never parsed or checked here.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 支付完成的订单：行程时间、详情、余额
 */
public class PayOrder implements Serializable{
    private String utime;
    private String xiangqing;
    /**
     * Kept as a string like the other two fields, so any arithmetic on the balance has to parse it
     * first.
     */
    private String yuer;

    public String getUtime() {
        return utime;
    }

    public void setUtime(String utime) {
        this.utime = utime;
    }

    public String getXiangqing() {
        return xiangqing;
    }

    public void setXiangqing(String xiangqing) {
        this.xiangqing = xiangqing;
    }

    public String getYuer() {
        return yuer;
    }

    public void setYuer(String yuer) {
        this.yuer = yuer;
    }
}
