package quavarix.android.framework.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import quavarix.android.framework.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.extension.onSingleClick

/**
 * A title bar with a left icon, a centred title and a right icon or text. It starts with a top
 * padding of the status bar height, for screens drawn under the status bar.
 */
class TitleBarLayout : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { applyAttributes(attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { applyAttributes(attrs) }

    init {
        appInflate(R.layout.layout_title_bar, true)
        setPadding(paddingLeft, paddingTop + context.getStatusBarHeight(), paddingRight, paddingBottom)
    }

    private val leftOptionView: ImageView = findViewById(R.id.leftOptionView)
    private val titleView: TextView = findViewById(R.id.titleTextView)
    private val rightImageView: ImageView = findViewById(R.id.rightImageOptionView)
    private val rightTextView: TextView = findViewById(R.id.rightTextOptionView)
    private var statusBarPadding = context.getStatusBarHeight()

    /**
     * The title and the right text or icon a layout gives.
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarLayout)
        typedArray.getString(R.styleable.TitleBarLayout_titleBarTitle)?.let { titleView.text = it }
        typedArray.getString(R.styleable.TitleBarLayout_titleBarRightText)?.let { setRightOptionText(it) }
        typedArray.getResourceId(R.styleable.TitleBarLayout_titleBarRightImage, 0).takeIf { it != 0 }?.let { setRightOptionImage(it) }
        typedArray.recycle()
    }

    var title: CharSequence?
        get() = titleView.text
        @JvmName("setTitleText") set(value) {
            titleView.text = value
        }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setTitleTextColor(color: Int) {
        titleView.setTextColor(color)
    }

    fun setBackGroundColor(color: Int) {
        setBackgroundColor(color)
    }

    fun setLeftOptionEvent(event: (View?) -> Unit) {
        leftOptionView.onSingleClick(event)
    }

    fun setLeftOptionImageVisible(visible: Boolean) {
        leftOptionView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setLeftOptionImageDrawable(drawable: Drawable?) {
        leftOptionView.setImageDrawable(drawable)
    }

    /**
     * Shows the right icon in place of the right text.
     */
    fun setRightOptionImage(resId: Int) {
        rightImageView.setImageResource(resId)
        rightImageView.visibility = View.VISIBLE
        rightTextView.visibility = View.GONE
    }

    /**
     * Shows the right text in place of the right icon, with the given visibility.
     */
    fun setRightOptionText(text: String?, visibility: Int = View.VISIBLE) {
        rightTextView.text = text
        rightTextView.visibility = visibility
        rightImageView.visibility = View.GONE
    }

    /**
     * The event fires for the right icon and the right text alike.
     */
    fun setRightOptionEvent(event: (View?) -> Unit) {
        rightImageView.onSingleClick(event)
        rightTextView.onSingleClick(event)
    }

    /**
     * Drops the status bar padding, for screens that keep the status bar out of their content.
     */
    fun hideStatusBarHeight() {
        setPadding(paddingLeft, paddingTop - statusBarPadding, paddingRight, paddingBottom)
        statusBarPadding = 0
    }
}
