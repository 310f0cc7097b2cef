package quavarix.android.framework.data.user.result

/**
 * The notification settings: the master switch, the sound, quiet hours (safe mode between two
 * times of day, as epoch millis of which the hour and minute count), and a pause picked from the
 * server's labels (0, sent for the label without an id, is none).
 */
data class NewPushSettingResult(
    val pushEnable: Boolean?,
    val pushSound: Boolean?,
    val pushSafeMode: Boolean? = null,
    val pushStartTime: Long? = null,
    val pushEndTime: Long? = null,
    val pushPauseLabelId: Int? = null,
    val pushLabels: List<PushLabel>? = null
)
