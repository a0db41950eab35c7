/*
 * Extends BaseReponse with a List of AD as content. getContent returns that same list reference
 * rather than a copy.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.AD;

import java.util.List;

public class ActiveResponse extends BaseReponse{
    private List<AD> content;

    public List<AD> getContent() {
        return content;
    }

    public void setContent(List<AD> content) {
        this.content = content;
    }
}
