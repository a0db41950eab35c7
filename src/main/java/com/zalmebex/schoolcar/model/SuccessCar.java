/*
 * Serializable result of returning a car, holding shijian and feiyong as strings straight from the
 * server.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 还车结算结果：时长与费用
 */
public class SuccessCar implements Serializable{
    private String shijian;
    private String feiyong;

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getFeiyong() {
        return feiyong;
    }

    public void setFeiyong(String feiyong) {
        this.feiyong = feiyong;
    }
}
