package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.common.model.ImageModel
import java.io.Serializable

/**
 * A banner ad of the live list.
 */
data class AdModel(
        val image: ImageModel
) : Serializable
