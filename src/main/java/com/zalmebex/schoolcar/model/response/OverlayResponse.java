/*
 * Adds a List of MyLocation as content to BaseReponse. getContent hands back the stored list
 * itself rather than a copy.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.MyLocation;

import java.util.List;

public class OverlayResponse extends BaseReponse{
    private List<MyLocation> content;

    public List<MyLocation> getContent() {
        return content;
    }

    public void setContent(List<MyLocation> content) {
        this.content = content;
    }
}
