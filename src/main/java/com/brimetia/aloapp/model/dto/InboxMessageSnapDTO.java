/*
 * Burn-after-reading message payload with a password and a countdown length in seconds.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageSnapDTO extends InboxMessageDTO {
    public String password;
    public Integer countdownSeconds;
}
