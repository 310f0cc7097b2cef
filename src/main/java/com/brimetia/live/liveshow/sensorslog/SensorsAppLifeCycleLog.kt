/*
 * Reports app open and quit events to SensorsAnalytics and resolves Router links to page
 * positions. The private flag alreadyExecutedOpenApp pairs the two events: openApp sends at most
 * one "OpenApp" event until quitApp, called with a non-null view name, clears the flag again. Both
 * events record the live show state that MiniLiveShow reports for the given activity.
 * getPageNameAccordingToUri turns the path segments of a Router uri into a SensorPosition, or
 * null.
 */
package com.brimetia.live.liveshow.sensorslog

import android.app.Activity
import android.net.Uri
import com.brimetia.live.liveshow.extension.getSecondsFromGivenTimeToNow
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveHomeFragment
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.notify.NotifyPagerActivity
import com.brimetia.live.liveshow.ui.user.common.ListFragmentPagerFragment
import org.json.JSONException
import org.json.JSONObject
import quavarix.android.framework.sensorslog.SensorPosition

object SensorsAppLifeCycleLog {
    enum class OpenAppType(val value: String) { ColdStart("冷启动"), HotStart("热启动"); }
    enum class LiveShowState(val value: String) { LiveRoomRunning("直播间运行中"),
        MiniLiveShowSoundOpen("直播小窗开启声音开"),
        MiniLiveShowSoundClose("直播小窗开启声音关"),
        LiveBroadcastIsOver("直播已结束"); }
    enum class OpenAppSource(val value: String) { DirectStart("直接启动"), PushStart("Push"); }

    fun openApp(activity: Activity?, openAppType: OpenAppType, openAppViewName: SensorPosition? = null, openAppSource: OpenAppSource, openAppPushType: String? = null) {
        // Repeated calls before the next quitApp return here, so a second open signal sends
        // nothing.
        if (alreadyExecutedOpenApp) {
            return
        }
        // The flag is set before the try block, so a JSONException thrown while building the event
        // still counts as the open having been reported.
        alreadyExecutedOpenApp = true
        try {
            // This is the number of seconds since BaseActivity.retreatToBackgroundTime, taken
            // through the getSecondsFromGivenTimeToNow extension.
            var backGroundTime = BaseActivity.retreatToBackgroundTime.getSecondsFromGivenTimeToNow()
            val openAppLiveShowState: LiveShowState? = MiniLiveShow.get().getLiveShowState(activity)
            val jsonObject = JSONObject()
            jsonObject.put("openapp_type", openAppType.value)
            jsonObject.put("backgroud_time", backGroundTime)
            // With org.json, putting a null value removes the key instead of storing null. So a
            // missing view name, live show state or push type leaves that property out of the
            // event.
            jsonObject.put("openapp_view_name", openAppViewName?.value)
            jsonObject.put("openapp_condition", openAppLiveShowState?.value)
            jsonObject.put("openapp_source", openAppSource.value)
            jsonObject.put("openapp_push_type", openAppPushType)
            SensorsAnalytics.track("OpenApp", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun quitApp(activity: Activity?, quitAppViewName: SensorPosition?) {
        // Returning early also leaves alreadyExecutedOpenApp untouched, so the next openApp stays
        // suppressed.
        if (quitAppViewName == null) {
            return
        }

        // Clearing the flag first lets the next openApp report again, even if building this event
        // then fails.
        alreadyExecutedOpenApp = false
        try {
            val quitLiveShowState: LiveShowState? = MiniLiveShow.get().getLiveShowState(activity)
            val jsonObject = JSONObject()
            jsonObject.put("quitapp_view_name", quitAppViewName.value)
            jsonObject.put("quitapp_condition", quitLiveShowState?.value)
            SensorsAnalytics.track("QuitApp", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /*
    *  根据Router链接的路径解析对应的页面
    * */
    fun getPageNameAccordingToUri(uri: Uri): SensorPosition? {
        var pageName: SensorPosition? = null
        // Only links whose host is exactly "Router" are examined; any other host gives null.
        if (uri.host == "Router") {
            val path = uri.pathSegments
            // contains compares whole decoded path segments, not substrings. The branches are
            // tried in this order and the first match wins, so a path holding both the ContactNew
            // and Message pager names maps to Contacts.
            if (path.contains(ListFragmentPagerFragment.ContactPagerType.ContactNew.pagerName)) {
                // 陌生人
                pageName = SensorPosition.Contacts
            } else if (path.contains(ContactPagerFragment.ChatPagerType.Message.pagerName)) {
                // 消息
                pageName = SensorPosition.Message
            } else if (path.contains(ContactPagerFragment.ChatPagerType.Greet.pagerName)) {
                // 打招呼
                pageName = SensorPosition.GreetListReceived
            } else if (path.contains(NotifyPagerActivity.NotifyPagerType.NewAlohaNotify.pagerName)) {
                // 谁关注了我
                pageName = SensorPosition.NotifyAloha
            } else if (path.contains(NotifyPagerActivity.NotifyPagerType.DynamicNotify.pagerName)) {
                //提到我的
                pageName = SensorPosition.NotifyMention
            } else if (path.contains(NotifyPagerActivity.NotifyPagerType.LikeNotify.pagerName)) {
                pageName = SensorPosition.NotifyGetLike
            } else if (path.contains(LiveHomeFragment.LivePagerType.OpenLiveShow.pagerName)) {
                //直播间
                pageName = SensorPosition.LiveShowRoom
            }
        }
        // This is null when nothing in the path matched.
        return pageName
    }

    /**
     * This state is shared by openApp and quitApp and lasts as long as the process.
     */
    private var alreadyExecutedOpenApp = false

}
