/*
 * Serializable data class carrying match settings: recommendation and filter toggles, region
 * options and selections, an age range, and filter models.
 */
package quavarix.android.framework.data.user.model

import java.io.Serializable

import quavarix.android.framework.data.common.model.RegionModel

data class MatchSettingResult(
    val useRecommend: Boolean,
    val filterEnable: Boolean,
    val filterRegion: String?,
    val regions: List<RegionModel>?,
    val selectedRegion: List<String>?,
    val filterAgeRangeStart: Int,
    val filterAgeRangeEnd: Int,
    val filterSettingChange: Boolean,
    val filters: List<MatchFilterModel>?
) : Serializable
