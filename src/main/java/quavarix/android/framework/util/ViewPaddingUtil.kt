package quavarix.android.framework.util

import android.content.Context
import android.view.View
import quavarix.android.framework.extension.getStatusBarHeight

/**
 * Adds the status bar height to the view's top padding, and to its height when that is fixed, so
 * its content sits below a status bar drawn over it.
 */
fun Context.setViewPaddingStatusBar(view: View?) {
    view ?: return
    val height = getStatusBarHeight()
    view.layoutParams?.let {
        if (it.height > 0) {
            it.height += height
            view.layoutParams = it
        }
    }
    view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
}

@JvmName("setViewPaddingStatusBarOf")
fun setViewPaddingStatusBar(context: Context?, view: View?) {
    context?.setViewPaddingStatusBar(view)
}
