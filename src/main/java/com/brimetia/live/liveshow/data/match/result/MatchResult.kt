package com.brimetia.live.liveshow.data.match.result

/**
 * The next batch of match cards; a null or empty list means nobody is left to recommend.
 */
data class MatchResult(
        val list: List<MatchRecommendModel>?
)
