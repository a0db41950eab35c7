/*
 * Adds a Rent content field to BaseReponse, whose only value is the rent_id string.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Rent;

public class RentCarResponse extends BaseReponse{
    private Rent content;

    public Rent getContent() {
        return content;
    }

    public void setContent(Rent content) {
        this.content = content;
    }
}
