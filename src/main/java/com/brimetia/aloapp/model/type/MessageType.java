/*
 * Placement types for chat message bubbles, each with a string key and a distinct int value from 0
 * to 9. A static map filled after the constants exist lets getType(String) find a constant by its
 * key, while fromValue scans values() by the int. Both lookups return null when nothing matches.
 */
package com.brimetia.aloapp.model.type;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 消息气泡定位类型
 */
public enum MessageType implements Serializable {
    InboxMessageTextLeft("inboxMessageTextLeft", 0),
    InboxMessageTextRight("inboxMessageTextRight", 1),
    InboxMessageImageLeft("InboxMessageImageLeft", 2),
    InboxMessageImageRight("InboxMessageImageRight", 3),
    InboxMessageTimestamp("inboxMessageTimestamp", 4),
    InboxMessageNotice("inboxMessageNotice", 5),
    InboxMessageRichLeft("inboxMessageRichLeft", 6),
    InboxMessageRichRight("inboxMessageRichRight", 7),
    InboxMessagePostRefererRight("inboxMessagePostRefererRight", 8),
    InboxMessagePostRefererLeft("inboxMessagePostRefererLeft", 9);

    private String type;
    private int value;
    /**
     * Filled in the static block rather than in the constructor, because Java does not let enum
     * constructors refer to the enum's non-constant static fields.
     */
    static final HashMap<String, MessageType> valuesMap = new HashMap<>();

    MessageType(String type, int value){
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the declared key: "inboxMessageNotice" gives
     * InboxMessageNotice, "InboxMessageNotice" gives null, and null or empty input also gives
     * null.
     */
    public static MessageType getType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        } else {
            return valuesMap.get(type);
        }
    }

    /**
     * Linear scan over all constants: 4 gives InboxMessageTimestamp, and 10 gives null.
     */
    public static MessageType fromValue(int value) {
        for (MessageType messageType : MessageType.values()) {
            if (messageType.getValue() == value) {
                return messageType;
            }
        }
        return null;
    }

    static {
        for (MessageType messageType : MessageType.values()) {
            valuesMap.put(messageType.getType(), messageType);
        }
    }
}
