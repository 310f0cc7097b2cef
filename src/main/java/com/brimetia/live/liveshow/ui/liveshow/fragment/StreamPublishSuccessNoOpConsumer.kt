/*
 * Stateless singleton Rx consumer that ignores every value it receives.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import io.reactivex.functions.Consumer

internal object StreamPublishSuccessNoOpConsumer : Consumer<Any> {
    override fun accept(result: Any) {
        // nothing
    }
}
