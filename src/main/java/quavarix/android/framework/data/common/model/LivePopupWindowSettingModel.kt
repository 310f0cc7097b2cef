package quavarix.android.framework.data.common.model

/**
 * Which live-show poster was shown, how often today and when last.
 */
data class LivePopupWindowSettingModel(
    var livePopupWindowId: String? = null,
    var showCount: Int = 0,
    var showPopTime: Long = 0
)
