/*
 * Holds one location setting row, copying region, filter and recommend values from an optional
 * match setting result once, at construction.
 */
package com.brimetia.live.liveshow.ui.setting.viewmodel

import quavarix.android.framework.data.user.model.MatchSettingResult

data class LocationItemViewModel(var matchSettingResult: MatchSettingResult?=null, var enable: Boolean = true,
                                 var showVipIcon: Boolean = false,
                                 var selectedRegion: String? = matchSettingResult?.selectedRegion?.lastOrNull(),
                                 var filterRegion: String = matchSettingResult?.filterRegion ?: "",
                                 var useRecommend: Boolean = matchSettingResult?.useRecommend ?: false)
