package com.brimetia.live.liveshow.view.widget

import quavarix.android.framework.view.SuperWaterView

/**
 * The match screen's searching ripple is the framework's SuperWaterView under this name.
 */
typealias WaterView = SuperWaterView
