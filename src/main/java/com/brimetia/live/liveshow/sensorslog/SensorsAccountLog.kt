/*
 * Reports account events to SensorsAnalytics, each as a named event carrying a JSON object of the
 * given fields: profile completion, verification-code results, registration, login and the start
 * click. The constants are label strings kept alongside.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsAccountLog {

    const val WeiboLogin = "微博登录"

    const val Login = "登录"

    const val Registered = "注册"

    const val PasswordLogin = "密码登录"

    const val VerificationCodeLogin = "验证码登录"

    fun profileComplete( nickName:String,birthday:String){
        try {
            val sensorsJsonObject = JSONObject()
            sensorsJsonObject.put("nick_name", nickName)
            sensorsJsonObject.put("Birthday", birthday)
            // ProfileComplete goes through track, unlike the profileSet calls in AppSensorsLog, so
            // it is recorded as an event and not as a stored user property.
            SensorsAnalytics.track("ProfileComplete", sensorsJsonObject)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    fun getCodeResult(serviceType: String, isSuccess: Boolean, failReason: String?,phoneNumber:String){
        try {
            val sensorsJsonObject = JSONObject()
            sensorsJsonObject.put("service_type", serviceType)
            sensorsJsonObject.put("is_success", isSuccess)
            // When failReason is null, org.json's put removes the key, so successful results carry
            // no fail_reason property.
            sensorsJsonObject.put("fail_reason", failReason)
            sensorsJsonObject.put("phone_number", phoneNumber)
            SensorsAnalytics.track("GetCodeResult", sensorsJsonObject)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * The same RegisterSuccess event is sent for failures too; isSuccess and failReason tell the
     * outcomes apart. LoginSuccess below follows the same pattern.
     */
    fun registerSuccess(account: String, isSuccess: Boolean, failReason: String?){
        try {
            val sensorsJsonObject = JSONObject()
            sensorsJsonObject.put("account", account)
            sensorsJsonObject.put("is_success", isSuccess)
            sensorsJsonObject.put("fail_reason", failReason)
            SensorsAnalytics.track("RegisterSuccess", sensorsJsonObject)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun loginSuccess(account: String, loginMethod: String, quickLogin:Boolean,isSuccess: Boolean, failReason: String?){
        try {
            val sensorsJsonObject = JSONObject()
            sensorsJsonObject.put("account", account)
            sensorsJsonObject.put("login_method", loginMethod)
            sensorsJsonObject.put("quick_Login", quickLogin)
            sensorsJsonObject.put("is_success", isSuccess)
            sensorsJsonObject.put("fail_reason", failReason)
            SensorsAnalytics.track("LoginSuccess", sensorsJsonObject)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Uses the same is_success and fail_reason pair as above, with no account attached.
     */
    fun startAlohaClick(isSuccess: Boolean, failReason: String?){
        try {
            val sensorsJsonObject = JSONObject()
            sensorsJsonObject.put("is_success", isSuccess)
            sensorsJsonObject.put("fail_reason", failReason)
            SensorsAnalytics.track("StartAlohaClick", sensorsJsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
