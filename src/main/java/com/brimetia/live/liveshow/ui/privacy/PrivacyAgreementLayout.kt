/*
 * Shows an updated privacy agreement in a dialog that cannot be cancelled, uses this layout as its
 * content and turns two named phrases of the text into links. showPrivacyAgreement builds the
 * dialog, the link spans and both button handlers in one pass. Agreeing sends the shown version to
 * the server and, on success, clears the pending upgrade from the cached settings. Disagreeing
 * closes the dialog and finishes the host when it is a MainActivity. Each button tap and the
 * dialog's appearance are logged as analytics events.
 */
package com.brimetia.live.liveshow.ui.privacy

import android.app.AlertDialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.util.SpannableUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import quavarix.android.framework.data.common.model.PrivacyUpgradeModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings

class PrivacyAgreementLayout : FrameLayout {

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

    /**
     * Only the static labels are styled here; the agreement text and click handlers are set on
     * each call to showPrivacyAgreement.
     */
    private fun initView() {
        appInflate(R.layout.layout_privacy_agreement, true)
        findViewById<TextView>(R.id.privacyDescription).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.agreeButton).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.disagreeButton).paint.isFakeBoldText = true
    }

    /**
     * 展示隐私协议
     */
    fun showPrivacyAgreement(privacyUpgrade: PrivacyUpgradeModel?) {
        // A null model means there is nothing to show, so no dialog is built and no handlers are
        // attached.
        if (privacyUpgrade == null) {
            return
        }
        val builder = AlertDialogExtension.createBuilder(context)
        // The layout becomes the dialog's content view, so it must not already have a parent when
        // this is called.
        builder.setView(this)
        // With cancelling disabled, the back key and outside touches cannot close the dialog;
        // within this code only the two buttons dismiss it.
        builder.setCancelable(false)
        val dialog: AlertDialog = builder.create()
        // These strings are passed to SpannableUtil as the parts to make clickable and are also
        // the keys looked up in linkDict, so the phrase text and the dictionary keys must match.
        val spans = mutableListOf<String>(
            context.getString(R.string.register_server_protocal_text_four),
            context.getString(R.string.user_agreement)
        )
        // Kept in the same order as spans, so the first span opens the link for the first phrase
        // and the second span for the second.
        val clickSpan = mutableListOf<ClickableSpan>(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UrlRouter.openUrl(context, privacyUpgrade.linkDict.get(spans[0]))
                }
            },
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UrlRouter.openUrl(context, privacyUpgrade.linkDict.get(spans[1]))
                }
            }
        )
        val s: SpannableStringBuilder? = SpannableUtil.builderPartClickableStr(
            privacyUpgrade.content,
            spans,
            -0xbfbfc0,
            -0x1,
            false,
            clickSpan
        )
        findViewById<TextView>(R.id.privacyDescription).text = s
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it the
        // links would not respond.
        findViewById<TextView>(R.id.privacyDescription).movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.agreeButton).onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(pageType = SensorPosition.PrivacyProvisionAlert,
                buttonName = "同意并继续")
            // The result is observed on the main thread so that the success callback can dismiss
            // the dialog. A failure goes to ResultErrorHandler.
            NetworkStore()
                .commonService
                .privacyConfirm(privacyUpgrade.version)
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResultDataHandler())
                .subscribe({
                    // The cached settings, which routes and the next start read, no longer ask for it.
                    LocalStoreSettings.constantsResult.get()?.let { it.privacyUpgrade = null; LocalStoreSettings.constantsResult.set(it) }
                    dialog?.dismiss()
                }, {
                    ResultErrorHandler.handle(it)
                })
            // The dialog closes as soon as the button is tapped, before the request completes.
            dialog?.dismiss()
        }
        findViewById<TextView>(R.id.disagreeButton).onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(pageType = SensorPosition.PrivacyProvisionAlert,
                buttonName = "暂不同意")
            dialog?.dismiss()
            // The activity is finished only when the layout's context is a MainActivity; otherwise
            // the tap just closes the dialog.
            val mainActivity: MainActivity? = context as? MainActivity
            mainActivity?.setPendingTransition(R.anim.activity_nothing, null)
            mainActivity?.finish()
        }
        // The view-screen event fires when the dialog is actually shown, not when it is built.
        dialog.setOnShowListener {
            SensorsAppViewScreenLog.appViewScreen(screenName = SensorPosition.PrivacyProvisionAlert)
        }
        dialog.window?.setBackgroundDrawableResource(R.drawable.shape_dialog_white_bg)
        dialog.show()
    }
}
