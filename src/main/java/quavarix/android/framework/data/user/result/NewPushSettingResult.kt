package quavarix.android.framework.data.user.result

data class NewPushSettingResult(
    val pushEnable: Boolean?,
    val pushSound: Boolean?
)
