/*
 * Timestamp inbox entry payload with no fields beyond the base.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageTimestampDTO extends InboxMessageDTO {
}
