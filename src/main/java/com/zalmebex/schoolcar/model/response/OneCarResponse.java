/*
 * Adds a single Car content field to BaseReponse, which stays null until setContent is called.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Car;

public class OneCarResponse extends BaseReponse{
    private Car content;

    public Car getContent() {
        return content;
    }

    public void setContent(Car content) {
        this.content = content;
    }
}
