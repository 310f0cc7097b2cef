/*
 * Safe-mode flag with optional start and end times, both nullable.
 */
package com.brimetia.live.liveshow.ui.push.model

class NewPushSafeEditResult(
        var pushSafeMode: Boolean,
        var pushStartTime:Long? = null,
        var pushEndTime:Long? = null
) {
}
