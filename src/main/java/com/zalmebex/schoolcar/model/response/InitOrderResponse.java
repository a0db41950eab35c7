/*
 * Adds an Owner content field to BaseReponse, the same content type that OwnerResponse carries.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Owner;

public class InitOrderResponse extends BaseReponse {
    private Owner content;

    public Owner getContent() {
        return content;
    }

    public void setContent(Owner content) {
        this.content = content;
    }
}
