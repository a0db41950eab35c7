/*
 * Adds a List of School as content to BaseReponse. getContent returns the stored list itself, or
 * null before any set.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.School;

import java.util.List;

public class SchoolResponse extends BaseReponse {
    private List<School> content;

    public List<School> getContent() {
        return content;
    }

    public void setContent(List<School> content) {
        this.content = content;
    }
}
