/*
 * Serializable holder for three Strings, num, ewm and url, each read and written through plain
 * accessors without validation. Any field left unset reads null.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

public class Share implements Serializable{
    private String num;
    private String ewm;
    private String url;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getEwm() {
        return ewm;
    }

    public void setEwm(String ewm) {
        this.ewm = ewm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
