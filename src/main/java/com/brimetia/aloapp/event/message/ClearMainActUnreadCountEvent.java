/*
 * Empty event type, recognised purely by its class with no payload.
 */
package com.brimetia.aloapp.event.message;

public class ClearMainActUnreadCountEvent {
}
