/*
 * Payment channels, each with the integer code kept in type.
 */
package com.brimetia.live.liveshow.view.widget

enum class PayType(val type: Int) {
    AliPay(2),
    WeChatPay(8),
}
