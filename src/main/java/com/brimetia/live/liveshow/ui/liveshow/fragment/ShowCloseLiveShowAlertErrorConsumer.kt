/*
 * Handles an RxJava error by offering it to the optional callback first. The shared result
 * handler, given the watcher's start context, receives it only when no callback exists or the
 * callback returns false.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class ShowCloseLiveShowAlertErrorConsumer<T>(
        private val errorCallback: ((ex: Throwable) -> Boolean)?,
        private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?) : Consumer<Throwable> {
    override fun accept(ex: Throwable) {
        if (errorCallback?.invoke(ex) == true) {
            return
        }
        ResultErrorHandler.handle(ex, apiRequestDisposedWatcher?.startRequestContext)
    }
}
