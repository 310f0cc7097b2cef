package quavarix.android.framework.data.live

import java.io.Serializable

/**
 * pk信息
 */
class LivePkingInfoModel(
        val matchId: String,
        val balance: Float,
        val countdownMillis: Long,
        val chatting: Boolean,
        val winnerLiveShowIds: List<String>?
) : Serializable
