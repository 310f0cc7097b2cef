package com.brimetia.live.liveshow.ui.main.event

import android.net.Uri

/**
 * 路由跳转选中主页Tab的Event
 *
 */
class RouterUrlJumperSelectMainTabEvent(val uri: Uri)
