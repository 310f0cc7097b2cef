/*
 * Error consumer for the profile form request. A callback that returns true stops further
 * handling. Otherwise the error goes to ResultErrorHandler.handle with the watcher's
 * startRequestContext, which is null when there is no watcher.
 */
package com.brimetia.live.liveshow.ui.login.fragment

import io.reactivex.functions.Consumer

import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class UploadUserDataErrorConsumer<T : Throwable>(
    private val errorCallback: ((T) -> Boolean)?,
    private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        errorCallback?.let {
            if (it.invoke(t as T)) {
                return
            }
        }

        ResultErrorHandler.handle(t, apiRequestDisposedWatcher?.startRequestContext)
    }
}
