/*
 * Extends BaseReponse with one PayOrder content field, which reads null until setContent stores a
 * value.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.PayOrder;

public class PayOrderResponse extends BaseReponse{
    private PayOrder content;

    public PayOrder getContent() {
        return content;
    }

    public void setContent(PayOrder content) {
        this.content = content;
    }
}
