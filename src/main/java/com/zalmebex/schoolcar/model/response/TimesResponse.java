/*
 * Adds a List of Time as content to BaseReponse. The list is returned by reference and stays null
 * until set.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Time;

import java.util.List;

public class TimesResponse extends BaseReponse{
    private List<Time> content;

    public List<Time> getContent() {
        return content;
    }

    public void setContent(List<Time> content) {
        this.content = content;
    }
}
