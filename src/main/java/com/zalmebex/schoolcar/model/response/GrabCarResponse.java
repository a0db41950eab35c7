/*
 * Adds an Order content field to BaseReponse, which stays null until setContent assigns it.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Order;

public class GrabCarResponse extends BaseReponse{
    private Order content;

    public Order getContent() {
        return content;
    }

    public void setContent(Order content) {
        this.content = content;
    }
}
