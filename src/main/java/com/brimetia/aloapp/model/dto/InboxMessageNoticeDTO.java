/*
 * Notice inbox message payload adding a text field; screen-capture notices extend it.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageNoticeDTO extends InboxMessageDTO {
    public String text;
}
