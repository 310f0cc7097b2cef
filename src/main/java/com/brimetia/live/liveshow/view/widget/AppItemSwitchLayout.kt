/*
 * Builds a settings row with a title, an optional content line, a switch and a bottom divider,
 * filled from XML attributes when the view is built. Every constructor runs initView, which
 * inflates the layout first so that the later lookups and setters can find the child views. The
 * setters look each child up by id on every call instead of caching it. The checked-state listener
 * reports only changes made by a press.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dp

open class AppItemSwitchLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    fun initView(attrs: AttributeSet? = null) {
        // Attaches the layout to this view; every findViewById below depends on this having run
        // first.
        appInflate(this, R.layout.layout_app_item_switch, true)
        // Reads the XML attributes; the typed array is recycled at the end of this block, so
        // nothing may read it after that.
        context?.obtainStyledAttributes(attrs, R.styleable.AppItemSwitchLayout)?.apply {
            findViewById<TextView>(R.id.titleTextView).text = getString(R.styleable.AppItemSwitchLayout_itemSwitchTitle)
            getString(R.styleable.AppItemSwitchLayout_itemSwitchContent)?.let {
                // Missing or empty content leaves the content view as inflated; non-empty content
                // shows it and lets the row height wrap its text.
                if (it.isNotEmpty()) {
                    findViewById<TextView>(R.id.contentTextView).text = it
                    findViewById<TextView>(R.id.contentTextView).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rootLayout).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            // Assigning through the setter also sets the divider's visibility; the default of
            // false keeps it hidden unless the attribute is set.
            bottomLine = getBoolean(R.styleable.AppItemSwitchLayout_bottomLine, false)
            // Falls back to this opaque grey when no title color attribute is given.
            findViewById<TextView>(R.id.titleTextView).setTextColor(getColor(R.styleable.AppItemSwitchLayout_itemSwitchTitleColor, 0xff404040.toInt()))
            recycle()
        }
    }

    // 底部线条
    var bottomLine: Boolean? = null
        set(value) {
            field = value
            // Null and false both give INVISIBLE, so the divider keeps its space in the layout.
            findViewById<View>(R.id.bottomLineView).visibility =
                if (value == true) View.VISIBLE else View.INVISIBLE
        }

    /** 设置开关状态 */
    fun setChecked(checked: Boolean) {
        findViewById<Switch>(R.id.switchButton).isChecked = checked
    }

    /** 返回开关的当前状态. */
    fun isChecked(): Boolean {
        return findViewById<Switch>(R.id.switchButton).isChecked
    }

    // 开关状态监听
    fun setOnCheckedChangeListener(listener: (checked: Boolean) -> Unit) {
        findViewById<Switch>(R.id.switchButton).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                listener(isChecked)
            }
        }
    }

    /*自定义设置ItemSwitchTitle Color*/
    fun setItemSwitchTitleColor(titleColor: Int) {
        findViewById<TextView>(R.id.titleTextView).setTextColor(titleColor)
    }

    /*自定义设置ItemSwitchTitle Content*/
    fun setItemSwitchContent(content: String?) {
        // Null or empty content hides the line and fixes the row at 48 dp; any text sets it to 67
        // dp, unlike the wrap-content height used when the content comes from XML.
        if (content.isNullOrEmpty()) {
            findViewById<TextView>(R.id.contentTextView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rootLayout).layoutParams.height = dp(context, 48)
        } else {
            findViewById<RelativeLayout>(R.id.rootLayout).layoutParams.height = dp(context, 67)

            findViewById<TextView>(R.id.contentTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.contentTextView).text = content
        }
    }

    /*自定义设置ItemSwitchTitle Bold*/
    fun setItemSwitchTitleBold() {
        // Applies fake bold on the paint, so the typeface stays the same, and nothing here turns
        // it back off.
        findViewById<TextView>(R.id.titleTextView).paint.isFakeBoldText = true
    }

    /*自定义设置switch是否可点击*/
    fun setItemSwitchClickable(isClickable: Boolean) {
        // Blocks taps on the switch itself; setChecked can still change its state.
        findViewById<Switch>(R.id.switchButton).isClickable = isClickable
    }
}
