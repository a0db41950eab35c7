/*
 * Extends BaseReponse with one UserMoney content field. Its accessors store and return the
 * reference unchanged.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.UserMoney;

public class GetUserMoneyResponse extends BaseReponse{
    private UserMoney content;

    public UserMoney getContent() {
        return content;
    }

    public void setContent(UserMoney content) {
        this.content = content;
    }
}
