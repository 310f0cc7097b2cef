package com.brimetia.live.liveshow.data.login.result

import quavarix.android.framework.data.user.model.UserModel

/**
 * 账号登录结果
 */
data class AuthResult(val t: String, val user: UserModel)
