/*
 * Shares one TextWatcher among several text views and, after any of them changes, reports whether
 * all of them are non-empty.
 */
package quavarix.android.framework.view.watcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * 多个EditView变化统一监听，并类尅检测是否全部为非空
 */
class EditViewsWatcher(
    private val editViews: List<TextView>,
    private val callback: ((isAllNotEmpty: Boolean) -> Unit)?
) : TextWatcher {

    init {
        editViews.forEach {
            it.addTextChangedListener(this)
        }
    }

    override fun afterTextChanged(s: Editable?) {
        checkAllNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * 检测编辑框是否为空
     */
    fun checkAllNotEmpty(): Boolean {
        // Stops at the first empty view and reports false; an empty list reports true.
        editViews.forEach {
            if (it.text.isEmpty()) {
                callback?.invoke(false)
                return false
            }
        }
        callback?.invoke(true)
        return true
    }
}
