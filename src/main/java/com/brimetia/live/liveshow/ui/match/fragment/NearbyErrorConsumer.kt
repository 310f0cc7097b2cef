/*
 * Error consumer where an optional callback sees the error first; unless the callback returns
 * true, ResultErrorHandler handles it with the watcher's start context, or null without a watcher.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class NearbyErrorConsumer(
    private val errorCallback: ((Throwable) -> Boolean)?,
    private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?
) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        if (errorCallback?.invoke(it) == true) return
        ResultErrorHandler.handle(it, apiRequestDisposedWatcher?.startRequestContext)
    }
}
