/*
 * Shows a limited-account notice as an AppDialog over the current Activity's content view; for any
 * context that is not an Activity, display does nothing. One button only dismisses the dialog. The
 * other dismisses it and then opens AccountSecurityActivity.
 */
package com.brimetia.live.liveshow.view.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.setting.activity.AccountSecurityActivity
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.hideSoftKeyboard
import quavarix.android.framework.view.AppDialog

class LimitedAccountLayout : LinearLayout {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        appInflate(R.layout.layout_limited_account, true)
    }

    companion object {
        fun display(context: Context?) {
            if (context is Activity) {

                val content = context.findViewById<ViewGroup>(android.R.id.content)
                // The soft keyboard is hidden before the dialog is laid over the content view.
                context.hideSoftKeyboard(content)
                val limitedWeChatLayout = LimitedAccountLayout(context)

                AppDialog.fromViewGroup(content).setContent(limitedWeChatLayout).withPositionCalculate(object : AppDialog.AppDialogPositionCalculatePositionInterface {
                    // Returns the screen height minus half the space the content leaves free: with
                    // a 2000px screen and a 600px content view, 2000 - (2000 - 600) / 2 = 1300.
                    override fun calculateDialogPosition(contentViewHeight: Int): Float {
                        val screenHeight = context.getScreenHeight()
                        return screenHeight - (screenHeight - contentViewHeight) / 2.0f
                    }
                }).bindSubViewClickEvent(mutableMapOf(
                        R.id.jumpButton to AppDialog::hide,
                        R.id.bottomButton to { appDialog: AppDialog ->
                            appDialog.hide()
                            // hide is called before the activity is started, so the dialog is
                            // dismissed before navigating away.
                            AccountSecurityActivity.starter(context)
                        }

                )).setSubViewTexts(mutableMapOf(
                        R.id.cancelButton to ""
                )).show()
            }
        }
    }
}
