/*
 * Marker event with no fields; subscribers match on the class alone.
 */
package com.brimetia.live.liveshow.ui.setting.event

class RangSliderTouchStartEvent
