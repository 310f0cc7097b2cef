/*
 * Dims a touched view to half opacity while it is pressed and restores it on release or cancel.
 * Disabled views are left unchanged.
 */
package quavarix.android.framework.view.listener

import android.view.MotionEvent
import android.view.View

class PressEffectListener : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view?.isEnabled == false) {
            return false
        }

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> view?.alpha = 0.5f
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> view?.alpha = 1f
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false
    }
}
