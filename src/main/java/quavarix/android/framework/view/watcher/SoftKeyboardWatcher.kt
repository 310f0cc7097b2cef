/*
 * Detects the soft keyboard by watching global layouts of the activity's content view. It compares
 * the window's visible bottom edge with a baseline taken when the callback is added and reports
 * only changes.
 */
package quavarix.android.framework.view.watcher

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import quavarix.android.framework.extension.keyboardHeightThreshold

class SoftKeyboardWatcher(private val activity: FragmentActivity) {
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var keyboardVisible: Boolean? = null

    /**
     * 添加键盘显示监听回调
     */
    @SuppressLint("NewApi")
    fun addKeyboardCallback(callback: (editFieldPadding: Int, keyboardVisible: Boolean) -> Unit) {
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        // Drops any earlier listener so that only one is registered at a time.
        removeKeyboardCallback()
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val currentVisibleDisplayFrame = Rect()
                activity.window.decorView.getWindowVisibleDisplayFrame(
                    currentVisibleDisplayFrame
                )
                // For example, a baseline bottom of 2000 and a current bottom of 1200 give an 800
                // gap; if that exceeds the threshold, the keyboard counts as shown and 800 is
                // passed as padding.
                val visible = r.bottom - currentVisibleDisplayFrame.bottom >
                        keyboardHeightThreshold(
                            activity
                        )
                // keyboardVisible starts null, so the first layout always reports; later layouts
                // report only on a change.
                if (keyboardVisible != visible) {
                    keyboardVisible = visible
                    val editFieldPadding =
                        Math.abs(r.bottom - currentVisibleDisplayFrame.bottom)
                    callback(editFieldPadding, visible)
                }
            }
        }.also {
            layoutListener = it
        })
    }

    fun removeKeyboardCallback() {
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

}
