/*
 * Plain serializable holder for one ad or activity entry, filled by setters and read by getters;
 * every field is a String, type included.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 广告/活动：type为"0"时不显示
 */
public class AD implements Serializable{
    private String type;
    /**
     * ActiveAdapter parses pic as an image URI and skips it when it is null.
     */
    private String pic;
    private String spic;
    private String url;
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSpic() {
        return spic;
    }

    public void setSpic(String spic) {
        this.spic = spic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
