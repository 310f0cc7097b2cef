/*
 * Mutable, Serializable holder of a clip's edit settings: filter, beauty, volume (default 50),
 * cover-frame time and trim bounds.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import java.io.Serializable

data class VideoAttributeViewModel(
    var filter: FilterViewModel,
    var beauty: MediaEditBeautyViewModel,
    var volume: Int = 50,
    var selectCoverImageTime: Long = 0L,
    var trimIn: Long = 0L,
    var trimOut: Long = 0L
) : Serializable
