/*
 * Adds a List of CarModel as content to BaseReponse. The list is stored and returned by reference,
 * so every holder shares it.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.CarModel;

import java.util.List;

public class CarModelResponse extends BaseReponse{
    private List<CarModel> content;

    public List<CarModel> getContent() {
        return content;
    }

    public void setContent(List<CarModel> content) {
        this.content = content;
    }
}
