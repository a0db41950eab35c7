/*
 * Serializable holder for five String fields of a request, each with a plain getter and setter and
 * no checks.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 等待车主接单的租车请求
 */
public class LeaseCar implements Serializable{
    private String id;
    private String uid;
    /**
     * add uses the same name that Route and SingleHistory use for the address shown in list rows.
     */
    private String add;
    private String time;
    /**
     * A field named sid also appears on Owner.
     */
    private String sid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
