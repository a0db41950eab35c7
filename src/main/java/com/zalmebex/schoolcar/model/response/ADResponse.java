/*
 * Extends BaseReponse with one AD content field, which getContent returns exactly as it was last
 * set.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.AD;

public class ADResponse extends BaseReponse{
    private AD content;

    public AD getContent() {
        return content;
    }

    public void setContent(AD content) {
        this.content = content;
    }
}
