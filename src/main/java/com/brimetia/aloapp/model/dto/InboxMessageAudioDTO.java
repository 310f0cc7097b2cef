/*
 * Audio inbox message payload; adds nothing to the shared base fields.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageAudioDTO extends InboxMessageDTO {
}
