/*
 * On a successful result, marks the fragment's current show user as aloha. Nothing changes when
 * the model or its user is null.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import io.reactivex.functions.Consumer
import quavarix.android.framework.data.user.result.UserMatchLikeResult

class ShowCloseLiveShowAlertConsumer<T>(private val callback:ShowCloseLiveShowAlertCallback): Consumer<T> {

    override fun accept(result: T) {
        (result as UserMatchLikeResult).also {
            callback.fragment.liveShowModel?.also { it.user?.aloha = true }
        }
    }
    
}
