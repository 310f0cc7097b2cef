package quavarix.android.framework.data.user.result

/**
 * The privacy settings (a VIP privilege): whether others see the user's distance and last active
 * time.
 */
data class PrivacyDataResult(
    val hideDistance: Boolean = false,
    val hideActiveTime: Boolean = false
)
