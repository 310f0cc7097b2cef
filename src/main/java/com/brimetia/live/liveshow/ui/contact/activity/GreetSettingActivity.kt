/*
 * Runs the settings screen for greeting messages, with one switch that turns greetings on or off,
 * a second for their push notifications, and two actions that wipe all received or all sent
 * greetings. On create, both switches are filled from locally stored flags, then refreshed from
 * the server, whose values overwrite the stored ones. Each switch toggle saves its own flag
 * locally first, then posts both flags together, reading the other flag back from local storage.
 * Every request subscription is passed to addDisposable, and errors go to ResultErrorHandler with
 * startRequestContext.
 */
package com.brimetia.live.liveshow.ui.contact.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_greet_setting.*

import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings

class GreetSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_greet_setting)
        initView()
        bindClickEvent()
    }

    private fun initView() {
        clearReceivedGreet.paint.apply {
            isFakeBoldText = true
        }
        clearSendGreet.paint.apply {
            isFakeBoldText = true
        }
        openGreetSwitchLayout.setItemSwitchTitleBold()
        openGreetPushSwitchLayout.setItemSwitchTitleBold()

        // A flag that was never stored reads as null and is treated as false, so both switches
        // start off until the server replies.
        val isGreetOpen = LocalStoreSettings.isGreetOpen.get() ?: false
        val isGreetPushOpen = LocalStoreSettings.isGreetPushOpen.get() ?: false
        configSetting(isGreetOpen, isGreetPushOpen)

        // Server values come back as openGreetMessage and openGreetMessagePush. They are applied
        // to the switches and then persisted, so the next launch starts from them even before this
        // request finishes.
        val disposable = networkStore.greetSettingService.getGreet().map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    configSetting(it.openGreetMessage, it.openGreetMessagePush)
                    LocalStoreSettings.isGreetOpen.set(it.openGreetMessage)
                    LocalStoreSettings.isGreetPushOpen.set(it.openGreetMessagePush)
                }, {
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        addDisposable(disposable)
    }

    private fun configSetting(isGreetOpen: Boolean, isGreetPushOpen: Boolean) {
        openGreetSwitchLayout.setChecked(isGreetOpen)
        // The push switch is hidden while greetings are off, but its checked state is still set.
        // This keeps the stored push preference visible again once greetings are re-enabled.
        openGreetPushSwitchLayout.visibility = if (isGreetOpen) View.VISIBLE else View.GONE
        openGreetPushSwitchLayout.setChecked(isGreetPushOpen)
    }

    private fun bindClickEvent() {
        greetMessageSettingTitleLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }

        openGreetSwitchLayout.setOnCheckedChangeListener { isChecked ->
            LocalStoreSettings.isGreetOpen.set(isChecked)
            // postSetting always sends both flags. Here the push flag is read from storage, or
            // false if it was never stored, while the greeting flag is the new isChecked value
            // already saved on the line above. On success nothing happens. On error only
            // ResultErrorHandler runs, and the switch and stored flag keep the new value.
            val disposable = networkStore.greetSettingService.postSetting(isChecked,
                    LocalStoreSettings.isGreetPushOpen.get() ?: false)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                    }, {
                        ResultErrorHandler.handle(it, startRequestContext)
                    })
            addDisposable(disposable)

            // Same visibility rule as configSetting, so turning greetings off also hides the push
            // option.
            openGreetPushSwitchLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        openGreetPushSwitchLayout.setOnCheckedChangeListener { isChecked ->
            LocalStoreSettings.isGreetPushOpen.set(isChecked)
            // Mirror of the greeting switch: the greeting flag is read from storage and the push
            // flag is the new value.
            val disposable = networkStore.greetSettingService.postSetting(LocalStoreSettings.isGreetOpen.get()
                    ?: false,
                    isChecked)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                    }, {
                        ResultErrorHandler.handle(it, startRequestContext)
                    })
            addDisposable(disposable)
        }

        clearReceivedGreet.onSingleClick {
            // The delete request is only sent from the positive button. Success shows nothing, and
            // only errors are handled.
            AlertDialogExtension.createBuilder(this@GreetSettingActivity)
                    .setMessage(R.string.clear_all_greet_message)
                    .setPositiveButton(R.string.confirm, {
                        _, _ ->
                        val disposable = networkStore.greetSettingService.delAllRecv()
                                .map(ResultDataHandler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({

                                }, {
                                    ResultErrorHandler.handle(it, startRequestContext)
                                })
                        addDisposable(disposable)
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .createAndShow()
        }
        clearSendGreet.onSingleClick {
            // Same confirm-then-delete flow as above, but for sent greetings through delAllSend.
            AlertDialogExtension.createBuilder(this@GreetSettingActivity)
                    .setMessage(R.string.clear_all_send_greet_message)
                    .setPositiveButton(R.string.confirm, {
                        _, _ ->
                        val disposable = networkStore.greetSettingService.delAllSend()
                                .map(ResultDataHandler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({

                                }, {
                                    ResultErrorHandler.handle(it, startRequestContext)
                                })
                        addDisposable(disposable)
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .createAndShow()
        }
    }

    companion object {
        /**
         * Opens this screen from any Context. No extras are passed, because the screen loads its
         * state from storage and the server.
         */
        fun starter(context: Context) {
            context.startActivity(Intent(context, GreetSettingActivity::class.java))
            overridePendingTransition(context)
        }
    }
}
