/*
 * Provides the body of the crash dialog: a scrollable text view with copy and close buttons. The
 * caller first passes in the text with configCrashText and then supplies the close action with
 * configButtonClickEvent.
 */
package com.brimetia.live.liveshow.ui.debug.layout

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_crash_text_detail.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.copyToClipboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils

class CrashTextDetailLayout : FrameLayout {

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
        appInflate(R.layout.layout_crash_text_detail, true)
        // The toast is shown, and then whatever text the view holds at that moment is copied,
        // which is the text configCrashText last set.
        copyButton.onSingleClick {
            ToastUtils.showSuccess(context,R.string.copy_success)
            context.copyToClipboard(crashDetailTextView.text.toString())
        }
    }

    fun configCrashText(crashText: String) {
        crashDetailTextView.text = crashText
        // ScrollingMovementMethod lets the TextView scroll long crash text itself.
        crashDetailTextView.movementMethod = ScrollingMovementMethod.getInstance()
    }

    /**
     * The close button only runs the callback it is given, so closing the dialog is left to the
     * caller, which in CrashCaptureLayout dismisses its AlertDialog.
     */
    fun configButtonClickEvent(closeClickEvent: () -> Unit) {
        closeButton.onSingleClick {
            closeClickEvent()
        }
    }
}
