/*
 * Adds a Share content field, carrying num, ewm and url strings, to BaseReponse.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Share;

public class ShareResponse extends BaseReponse{
    private Share content;

    public Share getContent() {
        return content;
    }

    public void setContent(Share content) {
        this.content = content;
    }
}
