/*
 * Serializable set of WeChat Pay order parameters returned by the server, plus the type and
 * order_sn fields. The first six fields mirror the app-pay request fields, and type selects which
 * flow the order belongs to. Every value is a string.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 微信支付下单参数；type：1充值，2支付，3代金券支付
 */
public class Weixin implements Serializable{
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * Named packageValue because package is a reserved word in Java and cannot be a field name.
     */
    private String packageValue;
    /**
     * The signature covers the other parameters as the server sent them, so none of them should be
     * changed after they are received.
     */
    private String sign;
    /**
     * Held as a string, so checks against 1, 2 or 3 are string comparisons.
     */
    private String type;
    private String order_sn;

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}
