/*
 * Adds a List of LeaseCar as content to BaseReponse. The list is returned by reference, so changes
 * made through getContent affect this object.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.LeaseCar;

import java.util.List;

public class LeaseCarResponse extends BaseReponse{
    private List<LeaseCar> content;

    public List<LeaseCar> getContent() {
        return content;
    }

    public void setContent(List<LeaseCar> content) {
        this.content = content;
    }
}
