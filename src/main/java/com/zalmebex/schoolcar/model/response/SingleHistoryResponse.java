/*
 * Adds a List of SingleHistory as content to BaseReponse. The list is kept and returned by
 * reference, so changes made through the getter are visible to every holder.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.SingleHistory;

import java.util.List;

public class SingleHistoryResponse  extends BaseReponse {
    private List<SingleHistory> content;

    public List<SingleHistory> getContent() {
        return content;
    }

    public void setContent(List<SingleHistory> content) {
        this.content = content;
    }
}
