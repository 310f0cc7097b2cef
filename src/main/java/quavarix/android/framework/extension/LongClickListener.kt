/*
 * Adapts an optional lambda to View.OnLongClickListener, and the lambda, if present, receives the
 * long-clicked view.
 */
package quavarix.android.framework.extension

import android.view.View

class LongClickListener(
    private val listener: ((View?) -> Unit)?
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        listener?.invoke(v)

        /*
            返回 true 表示 onLongClick 事件已被消费，不再传递给 parent
         */
        return true
    }
}
