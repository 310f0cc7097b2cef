/*
 * Wraps a click callback so that any click within 300 ms of the last accepted click is dropped.
 */
package quavarix.android.framework.extension

import android.view.View

class SingleOnClickListener(private val listener: ((View?) -> Unit)?) : View.OnClickListener {

    private var lastClickTime = 0L

    private val interval = 300L

    override fun onClick(v: View?) {

        val current = System.currentTimeMillis()

        if (current - lastClickTime > interval) {

            listener?.invoke(v)

            // Only accepted clicks move the window, so rejected taps never extend the lockout.
            lastClickTime = current
        }
    }
}
