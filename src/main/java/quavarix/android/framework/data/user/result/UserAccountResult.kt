package quavarix.android.framework.data.user.result

import quavarix.android.framework.data.user.model.PassportModel

/**
 * The account's state: a bound phone, WeChat and Zhima passes, and whether a password must be set.
 * primaryPhone: the bound phone is the account's own login, so a forgotten password can be reset
 * by a code sent to it.
 */
data class UserAccountResult(
    val accountLimited: Boolean = false,
    val passwordNeedReset: Boolean = false,
    val phone: PassportModel?,
    val weixin: PassportModel?,
    val zhimaAuthPass: Boolean = false,
    val primaryPhone: Boolean = false
)
