/*
 * A thin wrapper that routes each analytics call to the SensorsDataAPI shared instance. On top of
 * that it adds the logged-in id lookup, debug logging for track, and exception handling around
 * enabling auto-tracking.
 */
package com.brimetia.live.liveshow.sensorslog

import android.util.Log
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import quavarix.android.framework.storage.LocalStoreSettings

object SensorsAnalytics{
     // 登录上报
    fun sensorsLogin() {
      val user = LocalStoreSettings.localUser.value
        user?.let {
            val uid = it.userId()
            // Login is skipped when there is no stored user or its id is null or empty, which
            // leaves the SDK's current identity unchanged.
            if(!uid.isNullOrEmpty()){
                SensorsDataAPI.sharedInstance().login(uid);
            }
        }
    }

    // 退出登录
    fun sensorsLogout() {
        SensorsDataAPI.sharedInstance().logout()
    }

    //上报
    fun track( eventName: String, properties: JSONObject) {
        Log.d("SensorsAnalytics"," \ntrack: 上报事件: $eventName " +
                "\ntrack: 上报参数: $properties \n ")
        SensorsDataAPI.sharedInstance().track(eventName,properties)
    }


    //开始计时
    fun trackTimeStart( eventName:String) {
        // Timers are keyed by event name, so trackTimeEnd must receive the same name as the
        // earlier trackTimeStart for the duration to be attached.
        SensorsDataAPI.sharedInstance().trackTimerStart(eventName)
    }

    //结束计时 并且上传数据
    fun trackTimeEnd(  eventName:String, properties: JSONObject? = null) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName,properties)
    }

    //开启 sensors 自带的自动埋点：APP_START 和 APP_END
    fun enableAutoTrack() {
        try {
            // Only app start and app end are passed in, so no other automatic event type is
            // requested here.
            val eventTypeList = listOf(SensorsDataAPI.AutoTrackEventType.APP_START,SensorsDataAPI.AutoTrackEventType.APP_END)
            SensorsDataAPI.sharedInstance().enableAutoTrack(eventTypeList)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /** 广告安装统计 */
    fun trackInstallation(eventName: String, properties: JSONObject){
        SensorsDataAPI.sharedInstance().trackInstallation(eventName, properties)
    }

    /**
     * 超级属性设置，当前 app 的所有事件都会带上这个属性。
     * @param properties JSONObject
     */
    fun registerSuperProperties(properties: JSONObject){
        SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
    }

    /**
     * 用户属性设置
     * @param properties JSONObject
     */
    fun profileSet(properties: JSONObject){
        SensorsDataAPI.sharedInstance().profileSet(properties)
    }

}
