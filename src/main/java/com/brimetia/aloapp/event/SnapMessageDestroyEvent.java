/*
 * Event value carrying one message id, which has no setter and so stays as constructed.
 */
package com.brimetia.aloapp.event;

public class SnapMessageDestroyEvent {

    private String messageId;

    public SnapMessageDestroyEvent(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

}
