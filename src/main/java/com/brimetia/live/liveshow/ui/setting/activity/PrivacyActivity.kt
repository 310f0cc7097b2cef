/*
 * Shows and edits two privacy switches, with LocalStoreSettings.privacyResult as the fallback for
 * every redraw. onCreate draws the stored values, wires both switches to one handler and fetches
 * the server's values. Each switch change either sends both switch states together or, for a
 * non-VIP, redraws the stored values and opens the purchase dialog. The fetch and the edit both
 * pass through request(), which stores and draws a success and redraws the stored values on
 * failure.
 */
package com.brimetia.live.liveshow.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.user.activity.BlackListActivity
import com.brimetia.live.liveshow.view.widget.AppItemLayout
import com.brimetia.live.liveshow.view.widget.AppItemSwitchLayout
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideType
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideWrapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.user.result.PrivacyDataResult
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

/**
 * Privacy settings: hide the distance and the last active time from others. Changing them is a
 * VIP privilege; for others a switch goes back and the VIP purchase guide opens. The blacklist is
 * reached from here.
 */
class PrivacyActivity : BaseActivity() {

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, PrivacyActivity::class.java))
            overridePendingTransition(context)
        }
    }

    /**
     * Created lazily and tied to the activity lifecycle in onCreate, before any dialog can open.
     */
    private val vipPurchaseWrapper: VipPurchaseGuideWrapper by lazy { VipPurchaseGuideWrapper() }

    private val hideDistanceSwitch by lazy { findViewById<AppItemSwitchLayout>(R.id.hideDistanceSwitchLayout) }
    private val hideActiveTimeSwitch by lazy { findViewById<AppItemSwitchLayout>(R.id.hideActiveTimeSwitchLayout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        vipPurchaseWrapper.registerLifecycle(lifecycle)
        findViewById<TitleBarLayout>(R.id.privacyTitleBarLayout).setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }
        // The stored values are drawn before the listeners are attached, so setting the switches
        // here sends nothing.
        fillView(LocalStoreSettings.privacyResult.get())
        hideDistanceSwitch.setOnCheckedChangeListener { onSwitchChanged() }
        hideActiveTimeSwitch.setOnCheckedChangeListener { onSwitchChanged() }
        findViewById<AppItemLayout>(R.id.blackListLayout).onSingleClick { BlackListActivity.starter(this) }
        // The server's answer replaces what was drawn from storage.
        request(networkStore.userService.userPrivacy())
    }

    private fun fillView(result: PrivacyDataResult?) {
        // A missing stored result or a null field shows the switch off.
        hideDistanceSwitch.setChecked(result?.hideDistance ?: false)
        hideActiveTimeSwitch.setChecked(result?.hideActiveTime ?: false)
    }

    /**
     * Both switches are read from the views after the flip and sent on every change, so toggling
     * one also resends the other's current state. For a non-VIP, the flipped switch is put back
     * from storage and nothing is sent.
     */
    private fun onSwitchChanged() {
        if (VipPurchaseGuideWrapper.isNotVip()) {
            fillView(LocalStoreSettings.privacyResult.get())
            vipPurchaseWrapper.showVipPurchaseDialog(this, VipPurchaseGuideType.Privacy)
            return
        }
        request(networkStore.userService.userPrivacyEdit(hideDistanceSwitch.isChecked(), hideActiveTimeSwitch.isChecked()))
    }

    /**
     * The server's settings are stored and shown; a failed request shows the stored ones again.
     */
    private fun request(observable: Observable<Result<PrivacyDataResult>>) {
        val disposable = observable
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Stored before drawing, so a later failure falls back to this answer.
                LocalStoreSettings.privacyResult.set(it)
                fillView(it)
            }, {
                fillView(LocalStoreSettings.privacyResult.get())
                ResultErrorHandler.handle(it, startRequestContext)
            })
        addDisposable(disposable)
    }
}
