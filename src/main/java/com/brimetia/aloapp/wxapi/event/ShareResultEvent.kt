package com.brimetia.aloapp.wxapi.event

/**
 * 微信分享页面结果返回
 * @param success 成功为true
 */
data class ShareResultEvent(var success: Boolean)
