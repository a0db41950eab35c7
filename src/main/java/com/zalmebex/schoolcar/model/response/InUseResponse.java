/*
 * Adds an InUse content field to BaseReponse, which getContent returns exactly as it was last set.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.InUse;

public class InUseResponse extends BaseReponse {
    private InUse content;

    public InUse getContent() {
        return content;
    }

    public void setContent(InUse content) {
        this.content = content;
    }
}
