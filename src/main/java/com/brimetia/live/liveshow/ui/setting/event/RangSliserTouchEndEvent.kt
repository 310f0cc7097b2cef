/*
 * Empty marker class; an instance carries nothing beyond its type.
 */
package com.brimetia.live.liveshow.ui.setting.event

class RangSliserTouchEndEvent
