/*
 * Consumer that accepts any emitted value and does nothing with it.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import io.reactivex.functions.Consumer

internal object MatchFragmentNopeApi1 : Consumer<Any>{
    @Throws(Exception::class)
    override fun accept(t: Any) {

    }
}
