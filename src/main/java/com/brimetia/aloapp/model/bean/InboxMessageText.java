/*
 * A plain text message whose text comes from a text DTO or from setText.
 */
package com.brimetia.aloapp.model.bean;

import com.brimetia.aloapp.model.dto.InboxMessageTextDTO;

public class InboxMessageText extends InboxMessage {

    private String text;

    public InboxMessageText(InboxMessageTextDTO dto) {
        super(dto);
        // Read after super(dto); a null dto throws here.
        text = dto.text;
    }

    public InboxMessageText() {
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }
}
