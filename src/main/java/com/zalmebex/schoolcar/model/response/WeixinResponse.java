/*
 * Adds a single Weixin content field to BaseReponse, with plain accessors that do no checking.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Weixin;

public class WeixinResponse extends BaseReponse{
    private Weixin content;

    public Weixin getContent() {
        return content;
    }

    public void setContent(Weixin content) {
        this.content = content;
    }
}
