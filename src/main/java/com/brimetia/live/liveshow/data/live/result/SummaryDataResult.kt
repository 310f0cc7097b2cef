/*
 * Carries the summary model returned in the body of a live-close response.
 */
package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.SummaryModel

data class SummaryDataResult(
    val summary: SummaryModel
)
