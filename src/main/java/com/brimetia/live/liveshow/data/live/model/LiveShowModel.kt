package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.live.BadgeModel
import quavarix.android.framework.data.live.LivePkingInfoModel
import quavarix.android.framework.data.user.model.UserModel
import java.io.Serializable

/**
 * A live show (room) as the server sends it: its host, the Zego channel and stream to join, the
 * co-host shows (connectLive) and the running PK (pkingInfo).
 */
data class LiveShowModel(
        val itemId: String,
        val user: UserModel,
        val title: String,
        val coverImage: ImageModel?,
        val viewerCount: String?,
        val locationInfo: String?,
        val deco: BadgeModel?,
        var recommendId: String?,
        val channelId: String,
        val streamId: String,
        val appId: Long,
        val appSign: String,
        val salt: String,
        val useTestEnv: Boolean,
        val mine: Boolean,
        val isObsStream: Boolean?,
        val liveStreamSupplierId: String?,
        val barrageEnabled: Boolean,
        val anchorCanConnectLive: Boolean,
        var barrageHintText: String?,
        val connectLive: MutableList<LiveShowModel>?,
        val pkingInfo: LivePkingInfoModel?
) : Serializable
