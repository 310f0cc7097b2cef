package com.brimetia.live.liveshow.ui.greet.model

import java.io.Serializable

import quavarix.android.framework.data.common.model.ImageModel

/**
 *
 * 介绍:GreetSendMessageViewModel
 */
data class GreetSendMessageViewModel(val image:ImageModel,val greetText:String?):Serializable
