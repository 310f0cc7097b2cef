/*
 * Handles a failed user-data request by giving ResultErrorHandler the error, the fragment's
 * activity and the map of server error codes to optional handlers.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import io.reactivex.functions.Consumer

import quavarix.android.framework.network.result.ResultErrorHandler

internal class MatchFragmentGetUserDataConsumer(private val fragment: MatchFragment,
                                               private val serverErrorInterceptor: Map<Int, ((String?) -> Unit)?>) : Consumer<Throwable>{

    override fun accept(t: Throwable) {
        ResultErrorHandler.handle(t,
                fragment.activity,serverErrorInterceptor) {
            fragment.showMatchFaultPrompt(MatchFragment.MatchFaultTypes.UnAvailableInternet)
        }
    }
}
