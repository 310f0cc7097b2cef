package quavarix.android.framework.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A button meant to be tapped again and again: every tap fires the click action at once, without
 * the debounce of onSingleClick; a long press fires the other action.
 */
class ContinuousClickButton : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setContinuousClickListener(onClick: () -> Unit, onLongPress: () -> Unit) {
        setOnClickListener { onClick() }
        setOnLongClickListener {
            onLongPress()
            true
        }
    }
}
