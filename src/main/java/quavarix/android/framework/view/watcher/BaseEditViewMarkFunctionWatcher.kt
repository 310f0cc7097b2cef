/*
 * Watches one EditText: it fires a callback when an insertion leaves the start mark last, reports
 * emptiness after each change, and deletes an unfinished mark when text is removed at its end.
 */
package quavarix.android.framework.view.watcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 监听EditView，当输入某种特定函数符号后，触发callback
 */

class BaseEditViewMarkFunctionWatcher(
    private val editText: EditText,
    private val markStartChar: String = "@",
    private val markEndChar: String = " ",
    private val startMarkCallback: (() -> Unit)? = null,
    private val emptyCallback: ((isNotEmpty: Boolean) -> Unit)? = null
) : TextWatcher {

    init {
        editText.addTextChangedListener(this)
    }

    override fun afterTextChanged(s: Editable?) {
        //判断输入框是否为空
        checkNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Text no longer than start means characters were deleted at the end; deleting the last
        // character of "hi @bo" gives length 5 at start 5.
        if ((s?.length ?: 0) <= start) {
            removeTrailingMark()
        }
        if (before == 0) {
            if (s != null) {
                if (start >= before && s.isNotEmpty()) {
                    if (s.last().toString() == markStartChar) {
                        startMarkCallback?.invoke()

                    }
                }
            }
        }
    }

    /**
     * 检测编辑框是否为空
     */
    fun checkNotEmpty(): Boolean {
        if (editText.text.toString().isEmpty()) {
            emptyCallback?.invoke(false)
            return false
        } else {
            emptyCallback?.invoke(true)
            return true
        }
    }

    /**
     * 删除末尾的标签
     */
    private fun removeTrailingMark() {
        val text = editText.text
        // Takes the text after the last start mark. In "hi @b" that is "b", which has no end mark,
        // so "@b" is stripped and "hi " remains. Text with no start mark yields itself, which then
        // fails the contains check.
        val function = text.split(markStartChar).lastOrNull() ?: return
        if (!function.contains(markEndChar)) {
            if (editText.text.contains(markStartChar + function)) {
                editText.setText(text.removeSuffix(markStartChar + function))
                editText.setSelection(editText.text.length)
            }
        }
    }

}
