/*
 * Extends BaseReponse with a single Zhifubao content field, which stays null until setContent is
 * called.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Zhifubao;

public class AlipayResponse extends BaseReponse{
    private Zhifubao content;

    public Zhifubao getContent() {
        return content;
    }

    public void setContent(Zhifubao content) {
        this.content = content;
    }
}
