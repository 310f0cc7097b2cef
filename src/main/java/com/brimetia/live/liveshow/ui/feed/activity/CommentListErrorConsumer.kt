/*
 * Handles comment list errors. The callback gets the first say, and only a true result stops
 * handling. A null callback or false passes the error to ResultErrorHandler with the watcher's
 * context, if there is one.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class CommentListErrorConsumer<T>(private val errorCallback: ((Throwable) -> Boolean)?,
                                  private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if (errorCallback?.invoke(t) == true) {
            return
        } else {
            ResultErrorHandler.handle(t, apiRequestDisposedWatcher?.getStartRequestContext())
            return
        }
    }
}
