/*
 * Adds a List of Record as content to BaseReponse. getContent returns that list directly, and it
 * stays null until set.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Record;

import java.util.List;

public class RecordResponse extends BaseReponse {
    private List<Record> content;

    public List<Record> getContent() {
        return content;
    }

    public void setContent(List<Record> content) {
        this.content = content;
    }
}
