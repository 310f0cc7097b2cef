/*
 * Groups one required show model with an optional, nullable second one.
 */
package com.brimetia.live.liveshow.data.live.model

data class LiveShowGroupModel(
    val firstModel:LiveShowModel,
    val secondModel:LiveShowModel?
)
