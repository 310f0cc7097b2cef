/*
 * Handles an RxJava error by first offering it to the optional callback. The shared result error
 * handler, given the request's start context, gets the error whenever no callback is given or the
 * callback returns false.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class LiveShowFragmentErrorConsumer2<T>(
        private val errorCallback: ((ex: Throwable) -> Boolean)?,
        private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?) : Consumer<Throwable> {
    override fun accept(ex: Throwable) {
        // A true result means the callback has fully handled the error and nothing else runs; a
        // null callback or a false result goes on to the shared handler.
        if (errorCallback?.invoke(ex) == true) {
            return
        }
        ResultErrorHandler.handle(ex, apiRequestDisposedWatcher?.startRequestContext)
    }
}
