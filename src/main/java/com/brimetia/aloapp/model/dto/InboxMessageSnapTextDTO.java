/*
 * Snap text message payload: the inherited text plus a password, a countdown total and the seconds
 * left.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageSnapTextDTO extends InboxMessageTextDTO {
    public String password;
    public Integer countdownSeconds;
    public Integer countdownLeftSeconds;
}
