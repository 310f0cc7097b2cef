/*
 * Carries the list of inbox messages whose send succeeded, handed over unchanged to whoever reads
 * getMessageList.
 */
package com.brimetia.aloapp.ui.chat.event;

import com.brimetia.aloapp.model.bean.InboxMessage;

import java.util.List;

public class SendMessageSuccessEvent {

    private final List<InboxMessage> messages;

    public SendMessageSuccessEvent(List<InboxMessage> messages) {
        this.messages = messages;
    }

    public List<InboxMessage> getMessageList() {
        return messages;
    }

}
