/*
 * Handles an RxJava error: the optional callback can take it by returning true. Otherwise the
 * shared result handler gets it, with the watcher's start context or null when no watcher is
 * given.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class LiveShowFragmentErrorConsumer4<T>(
    private val errorCallback: ((ex: Throwable) -> Boolean)?,
    private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?
) : Consumer<Throwable> {
    override fun accept(ex: Throwable) {
        if (errorCallback?.invoke(ex) == true) {
            return
        }
        ResultErrorHandler.handle(ex, apiRequestDisposedWatcher?.startRequestContext)
    }

}
