/*
 * Carries no data, so only its type tells it apart.
 */
package com.brimetia.aloapp.event.greet;

public class ClearReceiveGreetEvent {
}
