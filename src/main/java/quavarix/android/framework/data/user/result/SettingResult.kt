/*
 * Immutable holder for user setting figures: today's viewer and fan counts are Long, while
 * commission, sums and cash stay String.
 */
package quavarix.android.framework.data.user.result

data class SettingResult(
    val todayCommission: String,
    val todayViewerCount: Long,
    val todayNewFans: Long,
    val sumViewerCount: String,
    val sumCommission: String,
    val sumConsume: String,
    val consumeLevel: String,
    val cash: String,
    val supportDrawWithCash: Boolean,
    val weixin: Boolean,
    val weixinName: String
)
