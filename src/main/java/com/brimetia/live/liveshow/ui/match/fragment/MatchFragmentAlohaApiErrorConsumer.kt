/*
 * Sends an RxJava error to an optional callback first and stops if the callback returns true.
 * Otherwise it passes the error to ResultErrorHandler with the watcher's start request context.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import io.reactivex.functions.Consumer

import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class MatchFragmentAlohaApiErrorConsumer(private val errorCallback: ((throwable: Throwable) -> Boolean)?, private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?) : Consumer<Throwable>{
    override fun accept(t: Throwable) {
        // A callback returning true has handled the error itself
        errorCallback?.invoke(t)?.run {
            if(this){
                return
            }
        }
        // Reached when the callback is null or returns false. A null watcher gives a null context.
        ResultErrorHandler.handle(t,
                apiRequestDisposedWatcher?.startRequestContext)
    }

}
