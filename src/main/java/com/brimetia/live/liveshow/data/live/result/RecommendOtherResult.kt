package com.brimetia.live.liveshow.data.live.result

/**
 * The answer of LiveShowService.recommendOther; no caller reads a field of it.
 */
class RecommendOtherResult
