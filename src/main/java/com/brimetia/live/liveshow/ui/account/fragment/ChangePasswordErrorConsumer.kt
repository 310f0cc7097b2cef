/*
 * Handles errors from the password reset request: an optional callback gets the first chance, and
 * otherwise ResultErrorHandler handles the error with the watcher's request context.
 */
package com.brimetia.live.liveshow.ui.account.fragment

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class ChangePasswordErrorConsumer(
    private val errorCallback: ((Throwable) -> Boolean)?,
    private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?
): Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // Only a true result skips ResultErrorHandler; false or a null callback falls through.
        if(errorCallback?.invoke(t) == true){
            return
        }
        ResultErrorHandler.handle(t, apiRequestDisposedWatcher?.getStartRequestContext())
    }
}
