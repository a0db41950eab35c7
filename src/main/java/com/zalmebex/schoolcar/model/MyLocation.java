/*
 * Serializable holder of a coordinate pair as doubles plus two String descriptions, with plain
 * accessors.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 一个位置：经纬度、城市与地址（地图上的空闲车辆，也用来保存乘客/车主自己的位置）
 */
public class MyLocation implements Serializable{
    /**
     * Coordinates that were never set read as 0.0, the default for double fields, so such a
     * location cannot be told apart from a real point at 0,0.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
