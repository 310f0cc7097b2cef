/*
 * Event value pairing a countdown time with the session id it belongs to, both final and set only
 * by the constructor.
 */
package com.brimetia.aloapp.event.message;

public class SnapCountDownTimeSaveEvent {
    private final int snapCountDownTime;
    private final String sessionId;

    public SnapCountDownTimeSaveEvent(int snapCountDownTime, String sessionId) {
        this.snapCountDownTime = snapCountDownTime;
        this.sessionId = sessionId;
    }

    public int getSnapCountDownTime() {
        return snapCountDownTime;
    }

    public String getSessionId() {
        return sessionId;
    }



}
