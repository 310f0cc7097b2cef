package com.brimetia.live.liveshow.ui.liveshow.activity

//页面之间传值
val LiveShowKey = "LiveShowKey"
/**
 * Intent extra keys; sender and receiver must use these same strings.
 */
val RecommendIdKey = "RecommendIdKey"
val LiveShowIdKey = "LiveShowIdKey"
