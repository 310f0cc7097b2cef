package com.brimetia.live.liveshow.ui.notify

enum class NotifyOptionEnum(val value: Int){

    NewAlohaNotify(1),

    DynamicNotify(2),

    LikeNotify(3)
}
