/*
 * Contract the host app implements so this module can reach app-level services: gRPC start and
 * stop, greet and unread counters, contact refresh and cache, crash-reporting hooks, ticket
 * invalidation, leak watching, region names and opening app screens. AlohaLiveShow.with receives
 * an implementation, keeps it as applicationHelper and takes its application property from it.
 */
package com.brimetia.live.liveshow

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.squareup.leakcanary.RefWatcher
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.sensorslog.SensorPosition

interface IAlohaApplication {

    fun initGrpc()
    fun stopGrpc()

    fun onDestroy()

    val application: Application

    fun newGreetMessage()

    val greetMessageCount: Int
    val currentChatSessionId: String?
    val contactListFragment: Fragment

    fun cleanUnMatchPlaceholderUnReadCount()
    val unreadCount: Int
    fun getUnReadCountUnMatchForOtherSession(sessionId: String): Int
    fun refreshContactData()
    fun getNewSession(sessionId: String)
    fun clearContactCache()

    fun setCrashlyticesLog(msg: String)
    fun setCrashlyticesUserInfo(user: UserModel)
    /**
     * attributeList defaults to null, so callers may pass only the three content fields.
     */
    fun setCrashlyticesEvent(
        contentName: String,
        contentType: String,
        contentId: String,
        attributeList: Map<String, String>? = null
    )

    fun invalidTicket(activity: Activity)

    fun getAppApplicationRefWatcher(context: Context): RefWatcher

    fun getRegionName(regionCode: String): String?

    fun getCurrentPage(context: Context): SensorPosition?

    fun openAlohaActivity(activity: FragmentActivity?, name: OpenViewName, bundle: Bundle? = null)
    fun startGreetListActivity(activity: FragmentActivity)
    /**
     * Unlike openAlohaActivity, the bundle has no default and a requestCode is required.
     */
    fun startFindYouActivity(activity: Activity, bundle: Bundle?, requestCode :Int )




    /**
     * Three string constants whose values equal their own names.
     */
    companion object {
        val User = "User";
        val InsBinded = "InsBinded";
        val UserId = "UserId";
    }

}
