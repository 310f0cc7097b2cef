/*
 * Always returns false, so every error reaches the default handler.
 */
package com.brimetia.live.liveshow.ui.feed.activity

internal object CommentDeleteErrorFilter : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean {
        return false
    }
}
