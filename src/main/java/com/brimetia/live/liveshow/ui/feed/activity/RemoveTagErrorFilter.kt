/*
 * Returns false every time, so no error is consumed here.
 */
package com.brimetia.live.liveshow.ui.feed.activity

internal object RemoveTagErrorFilter : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean {
        return false
    }
}
