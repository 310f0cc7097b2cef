/*
 * Reports VIP icon clicks, payment-type choices and purchase-card exposure as analytics events.
 * The source comes from SensorPosition values, and the nested PurchaseType enum supplies the
 * payment label. Callers therefore choose from fixed options for those fields instead of passing
 * raw strings.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

import quavarix.android.framework.sensorslog.SensorPosition

object SensorsVipLog {
    const val Others = "其他"

    /**
     * VIP 图标点击入口
     */
    fun vipIconClick(operationPosition: String? = Others) {
        try {
            val json = JSONObject()
            // If the argument is omitted, the Others label is sent. If null is passed explicitly,
            // put drops operation_position and the event goes out with no properties.
            json.put("operation_position", operationPosition)

            SensorsAnalytics.track("VIPiconClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * VIP 支付类型按钮点击
     */
    fun vipPurchaseTypeButtonClick(operationSource: SensorPosition, purchaseType: PurchaseType) {
        try {
            val json = JSONObject()
            json.put("operation_source", operationSource.value)
            // Sends the enum's label, not its constant name, so renaming WeChatPay or AliPay does
            // not change the tracked value.
            json.put("purchase_type", purchaseType.type)

            SensorsAnalytics.track("VIPPurchaseTypeButtonClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * VIP 购买卡片曝光
     */
    fun vipPurchaseCardViewScreen(operationSource: SensorPosition) {
        try {
            val json = JSONObject()
            json.put("operation_source", operationSource.value)

            SensorsAnalytics.track("VIPPurchaseCardViewScreen", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    enum class PurchaseType(
        val type: String
    ) {
        WeChatPay("微信支付"),
        AliPay("支付宝支付"),
    }
}
