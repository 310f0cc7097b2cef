/*
 * Inflates a push-notification status prompt into this frame and forwards taps on its two action
 * buttons to callbacks set by the caller. Every constructor runs initView, so the views exist
 * right after construction. The callbacks are read only when a button is clicked, so they can be
 * assigned at any time after that. setContent fills in the message text separately.
 */
package com.brimetia.live.liveshow.ui.notify

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.brimetia.live.liveshow.R

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.util.withAlpha

class SystemPushLayout : FrameLayout {

    /**
     * If left null, a tap on the matching button does nothing because of the safe call.
     */
    var gotoOpenCallBack:(() -> Unit)? = null
    var notYetCallBack:(() -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_system_push_status, true)
        // The not-yet label gets its base color scaled by an alpha factor of 0.3 through
        // withAlpha.
        findViewById<TextView>(R.id.notYetTextView).setTextColor(
            withAlpha(
                -0xbfbfc0,
                0.3f
            )
        )
        findViewById<TextView>(R.id.closePushTextView).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.gotoOpenTextView).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.gotoOpenTextView).onSingleClick {
            gotoOpenCallBack?.invoke()
        }
        findViewById<TextView>(R.id.notYetTextView).onSingleClick {
            notYetCallBack?.invoke()
        }
    }

    /**
     * 设置
     */
    fun setContent(content:String){
        findViewById<TextView>(R.id.openPushTextView).text = content
    }
}
