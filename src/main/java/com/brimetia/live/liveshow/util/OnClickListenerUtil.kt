package com.brimetia.live.liveshow.util

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Tells a single tap from a double tap: a second tap within doubleClickInterval milliseconds is a
 * double tap, and a single tap is reported once that time has passed without a second one.
 */
abstract class OnClickListenerUtil(private val doubleClickInterval: Long) : View.OnClickListener {
    private val handler = Handler(Looper.getMainLooper())
    private var pendingClick: Runnable? = null

    abstract fun onClickEvent(v: View?)

    abstract fun onDoubleClickEvent(v: View?)

    override fun onClick(v: View?) {
        val pending = pendingClick
        if (pending != null) {
            handler.removeCallbacks(pending)
            pendingClick = null
            onDoubleClickEvent(v)
        } else {
            val click = Runnable {
                pendingClick = null
                onClickEvent(v)
            }
            pendingClick = click
            handler.postDelayed(click, doubleClickInterval)
        }
    }
}
