/*
 * Extends BaseReponse with one RouteDetails content field, which getContent returns exactly as it
 * was set, or null before any set.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.RouteDetails;

public class RouteDetailsResponse extends BaseReponse{
    private RouteDetails content;

    public RouteDetails getContent() {
        return content;
    }

    public void setContent(RouteDetails content) {
        this.content = content;
    }
}
