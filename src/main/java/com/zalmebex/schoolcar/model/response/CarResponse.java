/*
 * Holds a list of Car as content on top of what BaseReponse carries; content stays null until
 * setContent is called.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Car;

import java.util.List;

public class CarResponse extends BaseReponse{
    private List<Car> content;

    public List<Car> getContent() {
        return content;
    }

    public void setContent(List<Car> content) {
        this.content = content;
    }
}
