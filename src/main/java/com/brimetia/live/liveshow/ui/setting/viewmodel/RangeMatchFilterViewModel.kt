/*
 * Holds a range filter's chosen min and max, which start at the model's defaults and can be
 * changed afterwards.
 */
package com.brimetia.live.liveshow.ui.setting.viewmodel

import quavarix.android.framework.data.user.model.MatchFilterModel

data class RangeMatchFilterViewModel(
        val matchFilterModel: MatchFilterModel,
        var min: Int = matchFilterModel.defaultMin,
        var max: Int = matchFilterModel.defaultMax)
