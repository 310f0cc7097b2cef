/*
 * Lbs inbox message payload, adding nothing to the base fields.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageLbsDTO extends InboxMessageDTO {
}
