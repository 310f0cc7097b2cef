/*
 * Posts system notifications for incoming pushes, keeps per-id new-message counts, cancels
 * notifications and logs push clicks. On Android O and later, createChannel has to run before
 * triggerPushNotification, whose notifications use that channel id. triggerPushNotification writes
 * push details into the caller's Intent as extras and wraps it in a PendingIntent. It plays sound
 * and vibration itself, then posts under the model's notify id. When the opened activity calls
 * reportPushClickLog, it reads those extras back. newPushMap and
 * InboxMessageNewPush.chatNewMessageMap are shared state that clearAllPush and clearPush reset
 * together with cancelling notifications.
 */
package com.brimetia.live.liveshow.data.push

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.model.InboxMessageNewPush
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog
import com.brimetia.live.liveshow.sensorslog.SensorsPushLog
import quavarix.android.framework.data.user.result.NewPushSettingResult
import quavarix.android.framework.extension.PushUtil
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.actions.PushLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.storage.LocalStoreSettings

class PushNotificationManager {
    companion object {
        /**
         * Channel id shared by createChannel and the notification builder, so both must keep the
         * same value.
         */
        private const val pushChannel = "notify_aloha_channel_001"

        /**
         * When true, triggerPushNotification returns at once, so no notification is posted and no
         * sound or vibration runs.
         */
        var ignorePushNotification = false

        /**
         * Extra keys that triggerPushNotification writes and reportPushClickLog reads; both sides
         * depend on these exact strings.
         */
        private const val PUSH_CLICK_INTENT = "PUSH_CLICK_INTENT"
        private const val PUSH_TUNNEL = "PUSH_TUNNEL"
        private const val PUSH_TYPE = "PUSH_TYPE"
        private const val PUSH_SENSOR_RECORD = "PUSH_SENSOR_RECORD"
        private const val PUSH_ID = "PUSH_ID"

        /**
         * Maps a notify id to how many notifications getNewNotifyCount has counted for it since
         * the last clear.
         */
        private val newPushMap = mutableMapOf<Int, Int>()

        fun createChannel(context: Context) {
            // Notification channels exist only from API 26, so older versions skip channel setup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            } else {
                val chanel = NotificationChannel(PushNotificationManager.pushChannel, "Aloha", NotificationManager.IMPORTANCE_DEFAULT)
                // The channel sound is fixed to the blank raw resource; the sound for each message
                // is picked by pushSoundUri and played through PushUtil instead.
                chanel.setSound(Uri.parse("android.resource://com.brimetia.aloapp/raw/blank"), null)
                chanel.enableVibration(true)
                // A pattern holding only a zero delay; vibration for each push is triggered
                // separately by PushUtil.vibrate.
                chanel.vibrationPattern = longArrayOf(0)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(chanel)

            }
        }

        fun clearAllPush() {
            newPushMap.clear()
            // Inbox chat notifications are tracked in their own map, so both maps are emptied
            // before cancelAll.
            InboxMessageNewPush.chatNewMessageMap.clear()
            with(AlohaLiveShow.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                cancelAll()
            }
        }

        fun clearPush(type: PushType) {
            // Inbox messages can have several notifications, one per map entry whose first
            // component is its notify id; each is cancelled before the map is cleared. Every other
            // type uses the single id from notifyId().
            if (type == PushType.InboxMessageNew) {
                InboxMessageNewPush.chatNewMessageMap.values.forEach {
                    with(AlohaLiveShow.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                        cancel(it.first)
                    }
                }
                InboxMessageNewPush.chatNewMessageMap.clear()
            } else {
                newPushMap.remove(type.notifyId())
                with(AlohaLiveShow.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                    cancel(type.notifyId())
                }
            }
        }

        /**
         * Returns the incremented count, starting at 1 when the id is absent. For id 5, the first
         * call returns 1 and the second returns 2; after clearPush removes the id, counting
         * restarts at 1.
         */
        fun getNewNotifyCount(notifyId: Int): Int {
            var count = newPushMap[notifyId]
            count = count?.plus(1) ?: 1
            newPushMap[notifyId] = count
            return count
        }

        private fun pushSoundUri(pushModel: PushModel): String {
            // A push whose aps sound is "blank.wav" always gets the blank sound, whatever the
            // user's settings are.
            if (pushModel.aps.sound == "blank.wav") {
                return "android.resource://com.brimetia.aloapp/raw/blank"
            }

            val newPushSetting = LocalStoreSettings.newPushSettingResult.get()
            // Both pushSound and pushEnable must be true; missing settings fall through to blank.
            // The new-match key gets popcorn and every other key gets complete.
            if (newPushSetting?.pushSound == true && newPushSetting.pushEnable == true) {
                return when (pushModel.alertLocKey) {
                    "ALOHA_PUSH_Notification_New_Match" -> {
                        "android.resource://com.brimetia.aloapp/raw/popcorn"
                    }
                    else -> {
                        "android.resource://com.brimetia.aloapp/raw/complete"
                    }
                }
            } else {
                return "android.resource://com.brimetia.aloapp/raw/blank"
            }
        }

        @SuppressLint("MissingPermission")
        fun triggerPushNotification(context: Context, pushModel: PushModel, intent: Intent) {

            if (ignorePushNotification) {
                return
            }

            // Muted pushes are dropped entirely, with no notification, sound or vibration.
            if (pushModel.aps.mute) {
                return
            }
            val resultIntent = intent

            resultIntent.putExtra(PUSH_CLICK_INTENT, true)
            resultIntent.putExtra(PUSH_ID, pushModel.pushId)
            resultIntent.putExtra(PUSH_TUNNEL, pushModel.tunnel.type)
            resultIntent.putExtra(PUSH_TYPE, pushModel.type)
            resultIntent.putExtra(PUSH_SENSOR_RECORD, pushModel.sensorRecord)

            // The request code comes from the current time cut to Int, so pushes usually get
            // distinct PendingIntents. Otherwise FLAG_UPDATE_CURRENT would overwrite the extras of
            // an earlier pending notification that had the same request code and intent.
            val resultPendingIntent: PendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)  // 跳转页面

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val mBuilder: Notification = NotificationCompat.Builder(context, pushChannel)
                    .setContentText(pushModel.getPushText(context))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentTitle(pushModel.getPushTiTle(context))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .build()

            // Sound is played here rather than by the channel, using the URI chosen by
            // pushSoundUri.
            PushUtil.playRingtoneIfEnabled(context, pushModel.localSound, pushModel.soundEnable, Uri.parse(pushSoundUri(pushModel)))
            PushUtil.vibrate(context, pushModel.vibrate)
            // 这里注意 需要唯一 不然可能出现消息丢失的问题
            // notificationId 主要是用来做取消操作
            notificationManager.notify(pushModel.getNotifyId(), mBuilder)
        }

        fun reportPushClickLog(activity: Activity, intent: Intent) {

            // Only intents tagged by triggerPushNotification carry this flag; for any other launch
            // intent, nothing is logged.
            if (!intent.getBooleanExtra(PUSH_CLICK_INTENT, false)){
                return
            }

            val pushId = intent.getStringExtra(PUSH_ID)
            val pushType = intent.getStringExtra(PUSH_TYPE)
            val pushSensorRecord = intent.getBooleanExtra(PUSH_SENSOR_RECORD, false)
            // The sensors click event is sent only when the push asked for it through
            // sensorRecord.
            if (pushSensorRecord) {
                SensorsPushLog.pushClick(pushType, pushId)
            }

            val tunnel = intent.getStringExtra(PUSH_TUNNEL)
            PushLogAction.logPushClick(tunnel, pushId, pushType)

            // These two keys are not set by this class; if they are absent, isActive is false and
            // the click is logged as PushAppNotActive.
            val liveShowId = intent.getStringExtra("PUSH_LIVE_SHOW_ID")
            val isActive = intent.getBooleanExtra("PUSH_IS_ACTIVE", false)

            if (isActive) {
                LiveLogAction.logLiveClick(liveShowId, ActionLog.ActionLogModule.PushAppIsActive)
            } else {
                LiveLogAction.logLiveClick(liveShowId, ActionLog.ActionLogModule.PushAppNotActive)
            }

            val uri = intent.data
            // Only quavarix deep links record an app-open event.
            if (uri != null && uri.scheme == "quavarix") {
                // The open is always logged as a hot start, with the page name derived from the
                // deep link.
                SensorsAppLifeCycleLog.openApp(activity, SensorsAppLifeCycleLog.OpenAppType.HotStart, SensorsAppLifeCycleLog.getPageNameAccordingToUri(uri),
                        SensorsAppLifeCycleLog.OpenAppSource.PushStart, intent.getStringExtra(PUSH_TYPE))
            }
        }

    }
}
