/*
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS to notice Home presses and uses them to decide whether a
 * startup ad runs. onReceive records the time of a Home press and sets a flag. The next
 * registerHomeKeyReceiver call sees that flag, runs StartupAdHelper once and clears it.
 * stayInBackgroundShowAdConditionIsMeet measures how long ago that press was. All state lives in
 * the companion, so every activity using the receiver shares it.
 */
package com.brimetia.live.liveshow.recevier

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.brimetia.live.liveshow.ui.startup.helper.StartupAdHelper

class HomeWatcherReceiver : BroadcastReceiver() {
    companion object {
        /**
         * 广播日志tag
         */
        private val   LOG_TAG = "HomeReceiver"
        /**
         * 系统广播原因
         */
        private val  SYSTEM_DIALOG_REASON_KEY = "reason"

        /**
         * 点击了home
         */
        private val  SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"

        /**
         * 启动了别的activity
         */
        private val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"

        /**
         * 出现了锁屏
         */
        private  val SYSTEM_DIALOG_REASON_LOCK = "lock"

        /**
         * 语音助手
         */
        private  val SYSTEM_DIALOG_REASON_ASSIST = "assist"

        /**
         *  home广播
         */
        private  var mHomeKeyReceiver: HomeWatcherReceiver? = null

        /**
         *  出现过home广播
         */
        var homeKeyTime: Long = 0

        /**
         * 用来标识是否是由于lock或 ads 回来的
         */
        private  var fromHomeView = false


        /**
         *  注册home监听
         */
        fun registerHomeKeyReceiver(activity: Activity) {
            Log.i(LOG_TAG, "registerHomeKeyReceiver")
            // Only the latest instance is kept, so each registration has to be matched by an
            // unregister before the next one for every receiver to be removed.
            mHomeKeyReceiver = HomeWatcherReceiver()
            val homeFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            activity.applicationContext.registerReceiver(mHomeKeyReceiver, homeFilter)
            // The flag is set only by a Home press in onReceive, so the startup ad is tried once
            // per Home press and the flag is cleared right after.
            if (fromHomeView == true) {
                Log.d("HomeReceiver","HomeReceiver:lock or ads")
                StartupAdHelper().tryStartup(activity, true, false) {

                }
                fromHomeView = false

            } else {
                Log.d("HomeReceiver","HomeReceiver:no lock and ads")
            }
        }

        /**
         * 解绑定上下文  home 监听
         */
        fun unregisterHomeKeyReceiver(activity: Activity) {
            Log.i(LOG_TAG, "unregisterHomeKeyReceiver")
            if (null != mHomeKeyReceiver) {
                try {
                    activity.applicationContext.unregisterReceiver(mHomeKeyReceiver)
                } catch (e: Exception) {

                }

            }
        }


        fun stayInBackgroundShowAdConditionIsMeet():Boolean{
            val time = System.currentTimeMillis()
            val timeDiff = time - homeKeyTime
            // True only after at least one Home press and more than 2 * 90 * 1000 = 180000 ms
            // since the latest one. For example, a press at t and a check at t + 200000 gives
            // true, while a check at t + 120000 gives false. homeKeyTime is never reset, so each
            // check measures from the last press.
            val backGround = homeKeyTime!=0L &&  timeDiff > (2 * 90  * 1000)
            return backGround
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Log.i(LOG_TAG, "onReceive: action: $action")
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
            Log.i(LOG_TAG, "reason: $reason")

            // Only the Home reason changes state. The other reasons are only logged.
            if (SYSTEM_DIALOG_REASON_HOME_KEY == reason) {
                Log.i(LOG_TAG, "homeKey")
                homeKeyTime = System.currentTimeMillis()
                fromHomeView = true
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS == reason) {
                // 长按home键
                Log.i(LOG_TAG, "long press home key or activity switch")
            } else if (SYSTEM_DIALOG_REASON_LOCK == reason) {
                // 锁屏
                Log.i(LOG_TAG, "lock")
            } else if (SYSTEM_DIALOG_REASON_ASSIST == reason) {
               // 呼叫语音助手
                Log.i(LOG_TAG, "assist")
            }
        }
    }


}
