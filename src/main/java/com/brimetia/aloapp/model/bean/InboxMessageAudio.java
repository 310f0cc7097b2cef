/*
 * Declares an InboxMessage subtype with no members of its own.
 */
package com.brimetia.aloapp.model.bean;

public class InboxMessageAudio extends InboxMessage {
}
