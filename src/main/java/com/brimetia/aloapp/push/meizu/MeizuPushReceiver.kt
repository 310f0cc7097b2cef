/*
 * Receives callbacks from the Meizu push SDK through MzPushMessageReceiver overrides and only
 * records them through logLazy, so no callback here passes push data on to other app code.
 * Message, notification and status callbacks log their payloads. The registration, unregistration
 * and alias callbacks have empty bodies.
 */
package com.brimetia.aloapp.push.meizu

import android.content.Context
import android.content.Intent

import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

import quavarix.android.framework.logger.logLazy

class MeizuPushReceiver : MzPushMessageReceiver() {
    override fun onMessage(context: Context?, intent: Intent?) {
        // A null intent or a missing "content" extra leaves content null, and the log line then
        // prints the text null.
        val content = intent?.getStringExtra("content")
        logLazy { "onMessage intent  ======= $content" }

    }

    /**
     * This overload gets the payload as a String rather than an Intent, and it logs the string as
     * given, including null.
     */
    override fun onMessage(context: Context?, intent: String?) {
        logLazy { "onMessage ======= $intent" }

    }

    override fun onNotifyMessageArrived(context: Context?, message: String?) {
        logLazy { "onNotifyMessageArrived  ======= $message" }

    }

    /**
     * All four parameters are declared non-null here, unlike the other callbacks, so Kotlin checks
     * them for null on entry and the three texts are logged one per line without safe calls.
     */
    override fun onNotificationClicked(context: Context, title: String, content: String, selfDefineContentString: String) {
        logLazy { "onNotificationClicked  ======= var2 $title" }
        logLazy { "onNotificationClicked  ======= var3 $content" }
        logLazy { "onNotificationClicked  ======= var4 $selfDefineContentString" }

    }

    override fun onRegister(context: Context?, pushId: String?) {
    }

    override fun onSubTagsStatus(context: Context?, subTagsStatus: SubTagsStatus?) {
        logLazy { "onSubTagsStatus p1 ======= $subTagsStatus" }
    }

    override fun onRegisterStatus(context: Context?, registerStatus: RegisterStatus?) {
        logLazy { "onRegisterStatus p1 ======= $registerStatus" }
    }

    override fun onPushStatus(context: Context?, pushSwitchStatus: PushSwitchStatus?) {
        logLazy { "onPushStatus p1 ======= $pushSwitchStatus" }
    }

    override fun onUnRegister(context: Context?, success: Boolean) {
    }

    override fun onUnRegisterStatus(context: Context?, unRegisterStatus: UnRegisterStatus?) {

    }

    override fun onSubAliasStatus(context: Context?, subAliasStatus: SubAliasStatus?) {
    }
}
