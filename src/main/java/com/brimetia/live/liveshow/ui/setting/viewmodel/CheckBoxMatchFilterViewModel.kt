/*
 * Pairs a match filter model with the list of selected string values, which starts empty and can
 * be changed in place.
 */
package com.brimetia.live.liveshow.ui.setting.viewmodel

import quavarix.android.framework.data.user.model.MatchFilterModel

data class CheckBoxMatchFilterViewModel(
        val matchFilterModel: MatchFilterModel,
        val selectedList: MutableList<String> = ArrayList()
)
