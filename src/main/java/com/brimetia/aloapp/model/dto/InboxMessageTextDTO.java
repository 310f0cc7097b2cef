/*
 * Text inbox message payload holding only the message text.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageTextDTO extends InboxMessageDTO {
    public String text;
}
