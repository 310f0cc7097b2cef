/*
 * Error consumer that passes each Throwable to ResultErrorHandler's single-argument handle, with
 * no context, interceptors or fallback.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import io.reactivex.functions.Consumer

import quavarix.android.framework.network.result.ResultErrorHandler

internal object MatchFragmentNopeApi2: Consumer<Throwable>{
    @Throws(Exception::class)
    override fun accept(t: Throwable) {
        ResultErrorHandler.handle(t)
    }
}
