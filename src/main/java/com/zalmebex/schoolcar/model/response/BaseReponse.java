/*
 * Common reply fields that every response subclass inherits, with the typed content added per
 * subclass. Callers compare status by string equality, and an exact "success" is the only value
 * the profile screen treats as a good result.
 */
package com.zalmebex.schoolcar.model.response;

/**
 * 接口返回的公共部分：status（success/fail/shibai）与msg；content由各子类声明
 */
public class BaseReponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
