package quavarix.android.framework.data.user.result

import quavarix.android.framework.data.user.model.OnlineLiveShowModel
import quavarix.android.framework.data.user.model.UserModel

/**
 * A profile, and the live show the user is in now, if any.
 */
data class ProfileResult(
    val user: UserModel,
    val liveShow: OnlineLiveShowModel?
)
