/*
 * Registers A/B test trace ids as Sensors Data super properties, which the SDK attaches to every
 * event tracked afterwards.
 */
package quavarix.android.framework.sensorslog

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONException
import org.json.JSONObject

import quavarix.android.framework.abtest.AbTestManager

object SensorsRegisterSuperProperties {
    fun registerAbTestSuperProperties() {
        try {
            val properties = JSONObject()
            properties.put("abTestTraceIds", AbTestManager.jointTraceId)
            properties.put("abTestRequestIds", "")
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
