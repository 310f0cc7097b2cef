package quavarix.android.framework.data.push

/**
 * 系统推送设置
 */
data class SystemPushSettingModel(
    /**
     * 正在播放？
     */
    var isPlaying: Boolean = false,
    /**
     * 已播放？
     */
    var isPlayed: Boolean = false,
    /**
     * 显示时间
     */
    var displayTime: Long? = null,
    /**
     * 目标手动关闭的时间戳
     */
    var closeTime: Long = 0
)
