package quavarix.android.framework.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import quavarix.android.framework.extension.getStatusBarHeight

/**
 * Lays the content out under a status bar of the given colour. whiteText shows light icons for a
 * dark screen; otherwise the icons are dark (from API 23).
 */
fun Activity.setStatusBar(whiteText: Boolean = false, color: Int = Color.TRANSPARENT) {
    window.statusBarColor = color
    var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    if (!whiteText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
    window.decorView.systemUiVisibility = flags
}

@JvmName("setStatusBarOf")
fun setStatusBar(activity: Activity?, whiteText: Boolean = false, color: Int = Color.TRANSPARENT) {
    activity?.setStatusBar(whiteText, color)
}

/**
 * Moves each view down by the status bar height through its top margin.
 */
fun setViewsMarginStatusBar(context: Context?, views: List<View?>) {
    val height = context?.getStatusBarHeight() ?: return
    views.forEach { view ->
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin += height
            view.layoutParams = it
        }
    }
}
