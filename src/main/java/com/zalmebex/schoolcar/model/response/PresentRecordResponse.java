/*
 * Adds a List of PresentRecord as content to BaseReponse. The list is stored and returned by
 * reference, so the holder and its callers share the same list.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.PresentRecord;

import java.util.List;

public class PresentRecordResponse extends BaseReponse {
    private List<PresentRecord> content;

    public List<PresentRecord> getContent() {
        return content;
    }

    public void setContent(List<PresentRecord> content) {
        this.content = content;
    }
}
