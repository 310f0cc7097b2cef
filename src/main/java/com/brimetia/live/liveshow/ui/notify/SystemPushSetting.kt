package com.brimetia.live.liveshow.ui.notify

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.core.app.NotificationManagerCompat
import quavarix.android.framework.data.push.SystemPushSettingModel
import quavarix.android.framework.logger.actions.PushLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The "turn on push" prompt of the notify and inbox lists. While the system blocks the app's
 * notifications and there is something unread, the prompt shows for at most a day; after that, or
 * after "not yet", it stays away for 30 days.
 */
class SystemPushSetting {

    companion object {
        private const val DAY = 24 * 60 * 60 * 1000L
        private const val HIDE_DAYS = 30

        fun checkSystemPushStatus(context: Context?): Boolean =
                context != null && NotificationManagerCompat.from(context).areNotificationsEnabled()

        /**
         * Opens the system's notification settings of this app.
         */
        fun gotoSystemPushSetting(context: Context?) {
            context ?: return
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            if (intent.resolveActivity(context.packageManager) == null) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * The prompt was closed now: it is not shown again for HIDE_DAYS.
         */
        fun resetSystemPushSettingModel(model: SystemPushSettingModel) {
            model.isPlaying = false
            model.displayTime = null
            model.closeTime = System.currentTimeMillis()
        }

        /**
         * Closes the prompt of every list, as "not yet" on one of them does.
         */
        fun resetSystemPushSetting() {
            listOf(LocalStoreSettings.newAlohaSystemPushSetting, LocalStoreSettings.dynamicSystemPushSetting,
                    LocalStoreSettings.likeSystemPushSetting, LocalStoreSettings.contactSystemPushSetting).forEach {
                val model = it.get() ?: SystemPushSettingModel()
                resetSystemPushSettingModel(model)
                it.set(model)
            }
        }

        /**
         * Shows or hides layout for the list and updates model, which the caller stores.
         */
        fun showSystemPushPrompt(context: Context?, layout: View, model: SystemPushSettingModel, unreadCount: Int,
                                 module: ActionLog.ActionLogModule, option: Int?) {
            val now = System.currentTimeMillis()
            val showAfterDays = (now - model.closeTime) / DAY > HIDE_DAYS
            val dayMore = model.displayTime?.let { now - it > DAY } ?: false
            val pushOn = checkSystemPushStatus(context)
            if (!pushOn && (unreadCount > 0 || model.isPlaying)) {
                if (showAfterDays && !dayMore) {
                    layout.visibility = View.VISIBLE
                    if (!model.isPlaying) {
                        PushLogAction.logOpenPushAlertShow(module, option)
                        model.displayTime = now
                        model.isPlaying = true
                        model.isPlayed = true
                    }
                } else {
                    layout.visibility = View.GONE
                    if (dayMore) {
                        resetSystemPushSetting()
                        resetSystemPushSettingModel(model)
                    }
                }
            } else {
                model.isPlaying = false
                layout.visibility = View.GONE
                if (pushOn && model.isPlayed) {
                    PushLogAction.logOpenPushAlertEffective()
                    model.isPlayed = false
                }
            }
        }
    }
}
