/*
 * Builds JSON property objects from app state and hands them to SensorsAnalytics as install
 * tracking, super properties, profile fields or events. JSON and decoding failures are caught
 * inside each method and only logged, so the caller does not see them.
 */
package com.brimetia.live.liveshow.sensorslog

import android.content.Context
import android.util.Base64
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import quavarix.android.framework.crypt.AES
import quavarix.android.framework.data.user.result.UserRankResult
import quavarix.android.framework.extension.clearClipboard
import quavarix.android.framework.extension.getClipboardText
import quavarix.android.framework.network.AppInfoProvider
import quavarix.android.framework.storage.LocalStoreSettings

object AppSensorsLog{
    private  val AndroidPlatformType = "Android"
    private val ClipboardContentPrefix  = "quavarixHandoff:"
    fun appInstallChannel(){
        try {
            val sensorsJsonObject = JSONObject()
            // Sent through trackInstallation rather than track, so it is reported as the install
            // event with the channel attached.
            sensorsJsonObject.put("DownloadChannel", AppInfoProvider.getChannel())
            SensorsAnalytics.trackInstallation("AppInstall", sensorsJsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Registered as super properties, so each later event carries these rank and VIP values until
     * they are registered again.
     */
    fun registerUserRankSuperProperties(result: UserRankResult){
        try {
            val sensorsJsonObject = JSONObject()
            sensorsJsonObject.put("rank1",result.rank1)
            sensorsJsonObject.put("rank2",result.rank2)
            sensorsJsonObject.put("rank2Level",result.rank2Level)
            sensorsJsonObject.put("vip",result.vip)
            sensorsJsonObject.put("annualVip",result.annualVip)
            SensorsAnalytics.registerSuperProperties(sensorsJsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun registerPlatformTypeSuperProperties(){
        try {
            val sensorsJsonObject = JSONObject()
            sensorsJsonObject.put("platformType",AndroidPlatformType)
            SensorsAnalytics.registerSuperProperties(sensorsJsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun registerPackageChannelSuperProperties(){
        try {
            val sensorsJsonObject = JSONObject()
            sensorsJsonObject.put("packageChannel",AppInfoProvider.getChannel())
            SensorsAnalytics.registerSuperProperties(sensorsJsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /** 用户标签设置 **/
    fun profileSetNickName(nickName: String? = null){
        try {
           val sensorsJsonObject = JSONObject()
           // An explicit name wins. Otherwise the stored local user's name is used. If neither
           // exists, put receives null, which in org.json removes the key.
           val userNickName = nickName ?: LocalStoreSettings.localUser.value?.name
           sensorsJsonObject.put("nick_name",userNickName)
           SensorsAnalytics.profileSet(sensorsJsonObject)
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }

    fun latestActiveTime(){
        try {
           val sensorsJsonObject = JSONObject()
           sensorsJsonObject.put("latest_active_time",java.util.Date(System.currentTimeMillis()))
           SensorsAnalytics.profileSet(sensorsJsonObject)
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }

    fun clipboard(context: Context){
        val clipboardText = context.getClipboardText()
        // Only clipboard text starting with the handoff prefix is processed. Anything else stays
        // on the clipboard untouched.
        if(clipboardText.startsWith(ClipboardContentPrefix)){
            try {
                // The text after the prefix is URL-safe Base64 of AES ciphertext whose plaintext
                // is a JSON object. That object becomes the properties of a Clipboard event.
                val content = clipboardText.substring(ClipboardContentPrefix.length)
                val byteArray = Base64.decode(content,Base64.URL_SAFE)
                val decryptByteArray = AES("YOUR_AES_KEY").decrypt(byteArray)
                val clipJSONObject = JSONObject(String(decryptByteArray))
                SensorsAnalytics.track("Clipboard", clipJSONObject)
                // The clipboard is cleared only after a successful track, so a payload that fails
                // to decode stays and is read again on the next call.
                context.clearClipboard()
            }catch (e: Exception){
                Log.e("AppSensorsLog","Clipboard Content Decrypt Fail")
            }
        }
    }

}
