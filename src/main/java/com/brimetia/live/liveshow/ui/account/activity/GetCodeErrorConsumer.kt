package com.brimetia.live.liveshow.ui.account.activity

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

/**
 * Get code error consumer
 *
 * @param errorCallback error callback
 * @param apiRequestDisposedWatcher api request disposed watcher
 * @constructor create get code error consumer
 */
class GetCodeErrorConsumer<T>(private val errorCallback: ((Throwable) -> Boolean)?,
                              private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // A callback returning true stops here; with a null callback every error goes to
        // ResultErrorHandler.
        if (errorCallback != null && errorCallback.invoke(e)) {
            return
        }
        // The watcher's start context is passed along, or null when no watcher was given.
        ResultErrorHandler.handle(e, apiRequestDisposedWatcher?.startRequestContext)
    }
}
