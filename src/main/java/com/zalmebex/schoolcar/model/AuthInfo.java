/*
 * Serializable holder for six independent String values, three prefixed idcard_ and three prefixed
 * stcard_. Each field has a plain getter and setter with no checks, so a field reads null until
 * its setter runs, and null or empty values are stored as given.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

public class AuthInfo implements Serializable{
    /**
     * Values are kept exactly as passed in, with no trimming, validation or default applied by any
     * accessor.
     */
    private String idcard_po;
    private String idcard_re;
    private String idcard_pe;
    private String stcard_po;
    private String stcard_re;
    private String stcard_pe;

    public String getIdcard_po() {
        return idcard_po;
    }

    public void setIdcard_po(String idcard_po) {
        this.idcard_po = idcard_po;
    }

    public String getIdcard_re() {
        return idcard_re;
    }

    public void setIdcard_re(String idcard_re) {
        this.idcard_re = idcard_re;
    }

    public String getIdcard_pe() {
        return idcard_pe;
    }

    public void setIdcard_pe(String idcard_pe) {
        this.idcard_pe = idcard_pe;
    }

    public String getStcard_po() {
        return stcard_po;
    }

    public void setStcard_po(String stcard_po) {
        this.stcard_po = stcard_po;
    }

    public String getStcard_re() {
        return stcard_re;
    }

    public void setStcard_re(String stcard_re) {
        this.stcard_re = stcard_re;
    }

    public String getStcard_pe() {
        return stcard_pe;
    }

    public void setStcard_pe(String stcard_pe) {
        this.stcard_pe = stcard_pe;
    }
}
