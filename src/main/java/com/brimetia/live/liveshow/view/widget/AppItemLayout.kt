/*
 * A settings-style row that inflates a title, optional content, a value text with an optional
 * background and image, a next indicator and a bottom divider. Each property stores its value and
 * pushes it straight into its child view, so the views must exist before any setter runs. For that
 * reason init inflates first and only then reads and assigns the styled attributes.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_app_item.view.*
import quavarix.android.framework.extension.appInflate

class AppItemLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    /**
     * Only the XML constructors read attributes; the one-argument constructor just inflates and
     * leaves the views at their layout defaults.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        val array = context?.obtainStyledAttributes(attrs, R.styleable.AppItemLayout)
        initView()

        titleText = array?.getString(R.styleable.AppItemLayout_itemTitle)
        contentText = array?.getString(R.styleable.AppItemLayout_itemContent)
        valueText = array?.getString(R.styleable.AppItemLayout_itemValue)
        // Unset booleans default to false, which makes the divider INVISIBLE, keeping its space,
        // and the indicator GONE.
        bottomLine = array?.getBoolean(R.styleable.AppItemLayout_itemBottomLine, false)
        nextIndicator = array?.getBoolean(R.styleable.AppItemLayout_itemNextImage, false)
        // A default of 0 passed to setBackgroundResource clears any background.
        valueTextBackground = array?.getResourceId(R.styleable.AppItemLayout_itemValueBackground, 0)
        valueTextColor = array?.getColor(R.styleable.AppItemLayout_itemValueColor, 0xFFA9AD91.toInt())
        titleTextColor = array?.getColor(R.styleable.AppItemLayout_itemTitleColor, 0xFF404040.toInt())


        // The typed array is recycled only after every attribute has been read, because it cannot
        // be used afterwards.
        array?.recycle()
    }

    fun initView() {
        appInflate(R.layout.layout_app_item, true)
    }

    var titleText: String? = null
        set(value) {
            field = value
            titleTextView.text = value
        }

    private var titleTextColor: Int? = null
        set(value) {
            field = value
            value?.let{
                titleTextView.setTextColor(it)
            }
        }

    var contentText: String? = null
        set(value) {
            field = value
            // Null or empty hides the view and skips the text update, so the old text stays on the
            // hidden view.
            if (value.isNullOrEmpty()) {
                contentTextView.visibility = View.GONE
            } else {
                contentTextView.visibility = View.VISIBLE
                contentTextView.text = value
            }

        }

    var valueText: String? = null
        set(value) {
            field = value
            valueTextView.text = value
            valueTextView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }


    var valueTextColor: Int? = null
        set(value) {
            field = value
            // A null colour leaves the current text colour unchanged.
            value?.let(valueTextView::setTextColor)
        }

    private var valueTextBackground: Int? = 0
        set(value) {
            field = value
            value?.let(valueTextView::setBackgroundResource)
        }

    var bottomLine: Boolean? = null
        set(value) {
            field = value
            // INVISIBLE rather than GONE keeps the divider's space, so row height does not change
            // when it is hidden.
            bottomLineView.visibility = if (value == true) View.VISIBLE else View.INVISIBLE
        }

    var nextIndicator: Boolean? = null
        set(value) {
            field = value
            nextIndicatorView.visibility = if (value == true) View.VISIBLE else View.GONE
        }

    /**
     * This value is not read from attributes and can only be set from code; null hides the image.
     */
    var valueImage: Int? = null
        set(value) {
            field = value
            value?.let(valueImageView::setImageResource)
            valueImageView.visibility = if (value == null) View.GONE else View.VISIBLE
        }


}
