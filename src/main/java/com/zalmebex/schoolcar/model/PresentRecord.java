/*
 * Serializable record of one owner withdrawal, with amount, account, status and creation time. All
 * four are strings filled by setters, and nothing here parses or checks them.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 车主的一条提现记录
 */
public class PresentRecord implements Serializable{
    private String money;
    private String account;
    /**
     * Stored verbatim, so callers must compare it as a string, not as a number.
     */
    private String status;
    private String createtime;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
