package com.brimetia.aloapp.wxapi.event

/**
 *微信登入成功针对WXEntryActivity
 */
data class WXEntrySuccessEvent(val code: String?)
