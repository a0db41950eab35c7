/*
 * Adds a List of Route as content to BaseReponse. The same list reference is stored and returned,
 * without copying.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Route;

import java.util.List;

public class RouteResponse extends  BaseReponse{
    private List<Route> content;

    public List<Route> getContent() {
        return content;
    }

    public void setContent(List<Route> content) {
        this.content = content;
    }
}
