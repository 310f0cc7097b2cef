/*
 * Carries a Rect; as a plain class it compares by identity.
 */
package com.brimetia.live.liveshow.event

import android.graphics.Rect

class GreetHelpButtonEvent(val rect: Rect)
