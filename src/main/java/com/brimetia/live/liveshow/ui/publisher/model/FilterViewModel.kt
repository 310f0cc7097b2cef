/*
 * Describes one selectable filter: display resources, an optional file name, its type, a mutable
 * selection flag and an intensity that defaults to 100.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import android.content.Context
import java.io.Serializable

data class FilterViewModel(
    val filterImageRes: Int,
    val filterTextRes: Int,
    var itemSelected: Boolean,
    val filterFileName: String?,
    val filterType: FilterTypeEnum,
    var filterIntensity:Int = 100
) : Serializable {
    fun checkFilterTypeIsNotOriginalImage(): Boolean = filterType != FilterTypeEnum.None
    /**
     * Returns the label only for VideoFx and Lut filters; the None type yields null.
     */
    fun getFilterText(context: Context): String? =
        if (checkFilterTypeIsNotOriginalImage()) context.getString(filterTextRes) else null

    enum class FilterTypeEnum {
        None, VideoFx, Lut
    }
}
