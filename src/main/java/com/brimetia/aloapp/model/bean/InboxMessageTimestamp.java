/*
 * A time-separator entry built locally from a timestamp, with no DTO.
 */
package com.brimetia.aloapp.model.bean;

import com.brimetia.aloapp.model.type.MessageType;

public class InboxMessageTimestamp extends InboxMessage {

    public InboxMessageTimestamp(final long messageTimeMillis) {
        // Stored 2000 ms before the given time; for example, 10000 becomes 8000.
        createTimeMillis = messageTimeMillis - 2000;
        type = MessageType.InboxMessageTimestamp;
    }

}
