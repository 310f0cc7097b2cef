package com.brimetia.live.liveshow.event.liveShow

import quavarix.android.framework.data.common.model.ImageModel
import java.io.Serializable

/**
 * 弹出启动广播窗口事件
 *
 */
data class LiveShowStartEvent(val liveShowId: String, val recommendId: String? = null, var title: String? = null, var content: String? = null, var image: ImageModel? = null, var showDialog: Boolean = true) : Serializable
