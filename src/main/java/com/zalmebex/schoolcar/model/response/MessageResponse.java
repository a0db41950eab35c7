/*
 * Holds a list of Message as content on top of what BaseReponse carries; content stays null until
 * setContent is called.
 */
package com.zalmebex.schoolcar.model.response;

import com.zalmebex.schoolcar.model.Message;

import java.util.List;

public class MessageResponse extends BaseReponse{
    private List<Message> content;

    public List<Message> getContent() {
        return content;
    }

    public void setContent(List<Message> content) {
        this.content = content;
    }
}
