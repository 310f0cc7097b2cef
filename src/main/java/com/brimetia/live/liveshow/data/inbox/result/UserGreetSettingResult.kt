/*
 * Holds the two greet switches that getGreet returns, both off by default.
 */
package com.brimetia.live.liveshow.data.inbox.result

data class UserGreetSettingResult(
        var openGreetMessage: Boolean = false,
        var openGreetMessagePush: Boolean = false
)
