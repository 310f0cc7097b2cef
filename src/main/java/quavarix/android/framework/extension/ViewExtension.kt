/*
 * Adds View helpers for debounced clicks, long clicks, a press effect, compound drawables and text
 * width. Each helper installs one listener and replaces any that the view already had.
 */
package quavarix.android.framework.extension

import android.view.View
import android.widget.TextView

import quavarix.android.framework.view.listener.PressEffectListener

fun View.onSingleClick(listener: ((View?) -> Unit)?) {
    setOnClickListener(SingleOnClickListener(listener))
}

/**
 * Without the rename, this function has the same JVM signature as the extension above.
 */
@JvmName("onSingleClickOf")
fun onSingleClick(view: View?, listener: ((View?) -> Unit)?) {
    view?.onSingleClick(listener)
}

/**
 * 调用方法
 * binding.layoutContent.onLongClick {
 *    showToast("测试长按", Gravity.CENTER)
 * }
 */
fun View.onLongClick(listener: ((View?) -> Unit)?) {
    setOnLongClickListener(LongClickListener(listener))
}

// 添加按压效果
fun View.enablePressEffect(){
    setOnTouchListener(PressEffectListener())
}

fun TextView.configTextViewImage(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0){
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

fun TextView.getTextLength():Float{
    // Width in pixels of the whole text on one line, drawn with the view's paint and ignoring
    // wrapping.
    return paint.measureText(text.toString())
}
