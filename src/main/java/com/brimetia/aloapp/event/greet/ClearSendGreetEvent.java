/*
 * Data-free event whose class alone is its whole meaning.
 */
package com.brimetia.aloapp.event.greet;

public class ClearSendGreetEvent {
}
