/*
 * Handles a failed Rx request. The optional callback runs first, and when it returns true the
 * error counts as handled. Otherwise, and also when no callback is given, the error goes to
 * ResultErrorHandler together with the watcher's start request context.
 */
package com.brimetia.live.liveshow.ui.account.activity

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

/**
 * Bind phone error consumer
 *
 * @param errorCallback error callback
 * @constructor create bind phone error consumer
 */
class BindPhoneErrorConsumer<T>(private val errorCallback: ((Throwable) -> Boolean)?,
                                private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (errorCallback != null && errorCallback.invoke(e)) {
            return
        }
        ResultErrorHandler.handle(e, apiRequestDisposedWatcher?.startRequestContext)
    }
}
