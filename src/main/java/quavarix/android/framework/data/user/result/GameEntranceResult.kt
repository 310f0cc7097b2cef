package quavarix.android.framework.data.user.result

import quavarix.android.framework.data.common.model.GameModel
import quavarix.android.framework.data.user.model.ProfilePasterAdModel

/**
 * 游戏入口
 */
data class GameEntranceResult(
    val game: List<GameModel>?,
    val profilePasterAd: ProfilePasterAdModel?
)
