/*
 * Emotion inbox message payload with no fields of its own.
 */
package com.brimetia.aloapp.model.dto;

public class InboxMessageEmotionDTO extends InboxMessageDTO {
}
