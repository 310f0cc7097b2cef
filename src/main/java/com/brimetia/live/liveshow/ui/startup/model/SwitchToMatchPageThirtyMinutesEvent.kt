/*
 * Declares an empty class whose instances carry no data, so only the type matters.
 */
package com.brimetia.live.liveshow.ui.startup.model

class SwitchToMatchPageThirtyMinutesEvent {
}
