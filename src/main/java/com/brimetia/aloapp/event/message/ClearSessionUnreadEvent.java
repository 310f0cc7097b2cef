/*
 * Event value carrying a single session id, set once in the constructor and final.
 */
package com.brimetia.aloapp.event.message;

public class ClearSessionUnreadEvent {
    private final String sessionId;

    public ClearSessionUnreadEvent(String sessionId) {
        this.sessionId = sessionId;
    }


    public String getSessionId() {
        return sessionId;
    }
}
