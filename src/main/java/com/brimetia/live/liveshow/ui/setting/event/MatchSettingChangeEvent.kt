package com.brimetia.live.liveshow.ui.setting.event

import quavarix.android.framework.data.user.model.MatchSettingResult

/**
 * 匹配条件改变时通知
 */
data class MatchSettingChangeEvent(
        val matchSettingResult: MatchSettingResult
)
