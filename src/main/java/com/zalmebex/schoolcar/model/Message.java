/*
 * Serializable record of one message with four String fields. MessageAdapter shows title, content
 * and createtime, while id is not shown in rows.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

/**
 * 消息中心的一条消息
 */
public class Message implements Serializable{
    private String id;
    private String title;
    private String content;
    /**
     * Kept as the raw time text, which MessageAdapter displays unchanged.
     */
    private String createtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
