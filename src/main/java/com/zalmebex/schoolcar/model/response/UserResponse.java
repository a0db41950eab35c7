package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.User;

/**
 * content is null until set; the getter returns that same User reference.
 */
public class UserResponse extends BaseReponse{
    private User content;

    public User getContent() {
        return content;
    }

    public void setContent(User content) {
        this.content = content;
    }
}
