package quavarix.android.framework.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The base of the layouts that inflate their content into themselves.
 */
open class BaseLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
