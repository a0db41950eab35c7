/*
 * Extends BaseReponse with a single SuccessCar content field, which stays null until setContent is
 * called.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.SuccessCar;

public class SuccessCarResponse extends BaseReponse{
    private SuccessCar content;

    public SuccessCar getContent() {
        return content;
    }

    public void setContent(SuccessCar content) {
        this.content = content;
    }
}
