/*
 * A message that refers to a post and carries the post's model alongside the base fields.
 */
package com.brimetia.aloapp.model.bean;

import com.brimetia.aloapp.model.dto.InboxMessagePostRefererDTO;
import com.brimetia.aloapp.model.resultdata.MessagePostModel;

public class InboxMessagePostReferer extends InboxMessage {

    protected MessagePostModel post;

    public InboxMessagePostReferer(InboxMessagePostRefererDTO dto) {
        super(dto);
        // Read after super(dto) has copied the base fields; a null dto throws here.
        post = dto.post;
    }

    public InboxMessagePostReferer() {
        super();
    }

    public MessagePostModel getPost() {
        return post;
    }

    public void setPost(final MessagePostModel post) {
        this.post = post;
    }
}
