/*
 * Pairs the greet message returned by a send with a nullable warning value.
 */
package com.brimetia.live.liveshow.data.inbox.result

import quavarix.android.framework.data.user.model.GreetMessageModel

data class GreetSendMessageResult(val greetMessage: GreetMessageModel, val warning: Int?)
