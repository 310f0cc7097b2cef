package com.brimetia.live.liveshow.ui.account.fragment

import io.reactivex.functions.Consumer

import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class ChangePasswordErrorConsumer(
    private val errorCallback: ((throwable: Throwable) -> Boolean)?,
    private val apiRequestDisposedWatcher: ApiRequestDisposedWatcher?
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        errorCallback?.let {
            if (it(throwable)) {
                return
            }
        }
        ResultErrorHandler.handle(throwable, apiRequestDisposedWatcher?.startRequestContext)
    }

}
