package quavarix.android.framework.data.user.result

/**
 * A reason to pause push messages that the user may pick; a null id is the header row.
 */
data class PushLabel(
    val id: Int?,
    val label: String?,
    var checked: Boolean = false
)
