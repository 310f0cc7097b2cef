/*
 * A callable object whose body is empty, so invoking it does nothing.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

object BindEventAction: () -> Unit {
    override fun invoke() {
    }

}
