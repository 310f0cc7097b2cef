/*
 * A notice message carrying one text, read either from a notice DTO or given directly.
 */
package com.brimetia.aloapp.model.bean;

import com.brimetia.aloapp.model.dto.InboxMessageNoticeDTO;
import com.brimetia.aloapp.model.type.MessageType;

public class InboxMessageNotice extends InboxMessage {

    private String text;

    public InboxMessageNotice(InboxMessageNoticeDTO dto) {
        super(dto);
        // Read after super(dto), so a null dto fails here even though the base constructor accepts
        // null.
        text = dto.text;
    }

    /**
     * Builds a local notice without any DTO, filling both the display type and the raw messageType
     * that fromDTO would otherwise set.
     */
    public InboxMessageNotice(String text) {
        this.text = text;
        type = MessageType.InboxMessageNotice;
        messageType = "inboxMessageNotice";
    }

    public String getText() {
        return text;
    }

}
