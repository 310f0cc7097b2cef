package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.common.model.ImageModel
import java.io.Serializable

/**
 * The activity banner of a live show: an icon iconHeight dp high, a text with a coloured badge,
 * and the page that a tap opens.
 */
data class LiveActivityModel(
        val iconImage: ImageModel,
        val iconHeight: Int,
        val text: String?,
        val textColor: String,
        val badge: String?,
        val badgeColor: String,
        val badgeBgColor: String,
        val url: String?
) : Serializable
