/*
 * Builds a full-size overlay inside a ViewGroup and controls what it shows. The instance methods
 * toggle the wheel and the message and return the layer for chaining. The companion looks up the
 * layer among a container's direct children, adds a new one when none is found, and removes it
 * through hide(). The Window overloads work on the window's content view.
 */
package quavarix.android.framework.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A loading layer over a container, or over a window's content: a progress wheel and an optional
 * message on a dim cover that takes every touch. One layer at most is attached to a container;
 * the companion finds or attaches it, hidden until show(), and removes it again.
 */
class AlertLayout(context: Context) : FrameLayout(context) {

    private val progressBar = ProgressBar(context)
    private val messageView = TextView(context).apply {
        setTextColor(Color.WHITE)
        visibility = View.GONE
    }

    init {
        // Translucent black dims what lies under the layer; because the layer is clickable, it
        // takes touches so views beneath get none.
        setBackgroundColor(0x66000000)
        isClickable = true
        visibility = View.GONE
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(progressBar)
            addView(messageView)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun show(): AlertLayout {
        visibility = View.VISIBLE
        // Raises the layer above views added to the container after it, so it stays on top.
        bringToFront()
        return this
    }

    fun showLoading(): AlertLayout = loading().show()

    fun loading(): AlertLayout {
        progressBar.visibility = View.VISIBLE
        return this
    }

    fun setMessage(resId: Int): AlertLayout {
        messageView.setText(resId)
        messageView.visibility = View.VISIBLE
        return this
    }

    /**
     * Removes the layer from its container.
     */
    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
    }

    companion object {

        private fun content(window: Window?): ViewGroup? = window?.findViewById(Window.ID_ANDROID_CONTENT)

        /**
         * Only direct children are searched, so a layer nested deeper is not found and a second
         * one would be added.
         */
        private fun find(container: ViewGroup?): AlertLayout? =
            container?.let { (0 until it.childCount).map(it::getChildAt).filterIsInstance<AlertLayout>().firstOrNull() }

        /**
         * A layer removed by hide() is gone, so the next call builds a fresh one with no message
         * and with the wheel showing.
         */
        fun with(container: ViewGroup): AlertLayout = find(container)
            ?: AlertLayout(container.context).also {
                container.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }

        fun show(target: ViewGroup): AlertLayout = with(target)

        /**
         * Returns the layer without making it visible; !! throws when the window has no content
         * view.
         */
        fun show(window: Window): AlertLayout = with(content(window)!!)

        /**
         * These four names all lead to show(window).
         */
        fun from(window: Window): AlertLayout = show(window)

        fun obtain(window: Window): AlertLayout = show(window)

        fun get(window: Window): AlertLayout = show(window)

        fun attach(window: Window): AlertLayout = show(window)

        fun hide(target: ViewGroup?) {
            find(target)?.hide()
        }

        /**
         * Does nothing when the window is null or its content holds no layer; the names below all
         * forward here.
         */
        fun hide(window: Window?) = hide(content(window))

        fun dismiss(container: ViewGroup?) = hide(container)

        fun dismiss(window: Window?) = hide(window)

        fun detach(window: Window?) = hide(window)

        fun hideLoading(window: Window?) = hide(window)

        fun dismissAll(window: Window?) = hide(window)
    }
}
