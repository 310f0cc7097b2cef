/*
 * A horizontal ProgressBar whose two-argument constructor, the one layout inflation uses, installs
 * a gradient drawable and a 0 to 1000 range.
 */
package quavarix.android.framework.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import quavarix.android.framework.R

open class BaseHorizontalProgressBar : ProgressBar {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * Only this constructor runs initProgressBar; the other two keep the platform drawable and
     * default range.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, android.R.attr.progressBarStyleHorizontal) {
        initProgressBar()
    }

    private val maxProgress = 1000

    private fun initProgressBar() {
        progressDrawable = ContextCompat.getDrawable(context, R.drawable.aloha_progressbar_horizontal_gradient)
        max = maxProgress
        progress = 0
    }
}
