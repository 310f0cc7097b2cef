/*
 * Stateless singleton Rx error consumer that forwards every throwable to ResultErrorHandler
 * without a request context.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import io.reactivex.functions.Consumer
import quavarix.android.framework.network.result.ResultErrorHandler

internal object StreamPublishSuccessErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ResultErrorHandler.handle(throwable)
    }
}
