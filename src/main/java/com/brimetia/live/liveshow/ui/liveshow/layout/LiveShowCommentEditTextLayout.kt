/*
 * Comment input bar with a barrage switch and a send button. configInitializeLayout wires the
 * switch and button to caller callbacks. Sending disables the button and greys it until the caller
 * reports the outcome through handleSendCommentSuccess or handleSendCommentFail.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_live_show_comment_edittext.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

class LiveShowCommentEditTextLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_live_show_comment_edittext, true)

        // Bold is set through the button's paint rather than a typeface.
        val paint: TextPaint = sendCommentBtn.paint
        paint.setFakeBoldText(true)

        // Consuming the Enter key-down stops it reaching the EditText; key-up and other keys
        // return false and are handled as usual.
        commentEditText.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.action == KeyEvent.ACTION_DOWN) { //处理事件
                    return@OnKeyListener true
                }
            }
            false
        })
    }

    /**
     * 初始化
     */
    fun configInitializeLayout(
        barrageEnable: Boolean?,
        isBarrage: Boolean,
        barrageHintText : String?,
        openBarrageCallback: (Boolean) -> Unit,
        sendCommentCallback : (String) -> Unit
    ) {
        // A null barrageEnable hides the switch just like false.
        openBarrageSwitch.visibility = if (barrageEnable == true) View.VISIBLE else View.GONE
        // This runs before the listener is attached, so setting the initial state does not call
        // openBarrageCallback.
        configChangeSwitchUI(isBarrage, barrageHintText)
        openBarrageSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The hint changes first, then the caller learns the new state.
                configChangeSwitchUI(isChecked, barrageHintText)
                openBarrageCallback(isChecked)
            }
        })
        sendCommentBtn.onSingleClick {
            // send comment button loading
            configSendCommentButtonUI(false, 0xffa9a9a9.toInt())

            sendCommentCallback(commentEditText.text.toString())
        }
    }

    private fun configChangeSwitchUI(isBarrage: Boolean, barrageHintText : String?) {
        openBarrageSwitch.isChecked = isBarrage
        // A null barrageHintText in barrage mode leaves the hint empty.
        commentEditText.hint = if (isBarrage) barrageHintText else this.context.getString(R.string.click_to_post_comment)
    }

    private fun configSendCommentButtonUI(isEnabled : Boolean, color : Int) {
        sendCommentBtn.isEnabled = isEnabled
        sendCommentBtn.setTextColor(color)
    }

    /**
     * Clears the sent text and restores the button to enabled with the normal colour.
     */
    fun handleSendCommentSuccess(isBarrage: Boolean, barrageHintText : String?) {
        commentEditText.text.clear()
        configSendCommentButtonUI(true, 0xffffc746.toInt())
        if (isBarrage) {
            // If the switch is currently unchecked, setting it checked here fires the listener,
            // which also calls openBarrageCallback(true).
            configChangeSwitchUI(isBarrage, barrageHintText)
        }
    }

    fun handleSendCommentFail() {
        // The typed text is kept so it can be sent again.
        configSendCommentButtonUI(true, 0xffffc746.toInt())
    }
}
