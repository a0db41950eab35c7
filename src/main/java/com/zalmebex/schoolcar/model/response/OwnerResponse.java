/*
 * Adds a single Owner content field to BaseReponse, with plain accessors and no checks.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Owner;

public class OwnerResponse extends  BaseReponse{
    private Owner content;

    public Owner getContent() {
        return content;
    }

    public void setContent(Owner content) {
        this.content = content;
    }
}
