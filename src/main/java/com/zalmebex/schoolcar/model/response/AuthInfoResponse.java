/*
 * Adds an AuthInfo as content on top of BaseReponse. getContent returns the same instance that was
 * set.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.AuthInfo;

public class AuthInfoResponse extends BaseReponse{
    private AuthInfo content;

    public AuthInfo getContent() {
        return content;
    }

    public void setContent(AuthInfo content) {
        this.content = content;
    }
}
