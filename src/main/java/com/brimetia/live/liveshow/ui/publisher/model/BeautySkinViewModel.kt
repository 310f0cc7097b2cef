/*
 * One beauty preset: an optional level, three effect values and a mutable selection flag.
 */
package com.brimetia.live.liveshow.ui.publisher.model

data class BeautySkinViewModel(
    val level: Int?,
    val strengthValue: Double,
    val whiteningValue: Double,
    val reddeningValue: Double,
    var itemSelected: Boolean
)
