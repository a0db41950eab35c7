/*
 * Extends BaseReponse with one OwnerMoney content field. Its accessors store and return the
 * reference unchanged.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.OwnerMoney;

public class GetMoneyResponse extends BaseReponse{
    private OwnerMoney content;

    public OwnerMoney getContent() {
        return content;
    }

    public void setContent(OwnerMoney content) {
        this.content = content;
    }
}
