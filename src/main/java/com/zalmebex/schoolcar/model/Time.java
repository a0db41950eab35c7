/*
 * Serializable id and name pair for one rental-duration choice, both kept as strings.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 租车时长：id与名称
 */
public class Time implements Serializable{
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
