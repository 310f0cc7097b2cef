/*
 * Wraps a single URL string in an immutable value object with generated equality.
 */
package com.brimetia.live.liveshow.ui.startup.event

data class StartupUrlEvent(val url: String)
