/*
 * Inbox message payload that refers to a post through a MessagePostModel.
 */
package com.brimetia.aloapp.model.dto;

import com.brimetia.aloapp.model.resultdata.MessagePostModel;

public class InboxMessagePostRefererDTO extends InboxMessageDTO {
    public MessagePostModel post;
}
