/*
 * Supplies recommended shows: it receives watched ids and a token, then calls either the result
 * handler or the error handler.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import com.brimetia.live.liveshow.data.live.result.LiveShowNextListResult

/**
 * 视频直播 LiveshowFragmentDataSource
 */
interface LiveshowFragmentDataSource {
    fun refreshRecommendNextLiveshowList(liveshowIds: List<String>, data: String?, resultHandler: (LiveShowNextListResult) -> Unit, errorHandler: () -> Unit)
}
