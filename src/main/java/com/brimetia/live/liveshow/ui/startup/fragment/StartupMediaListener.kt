/*
 * Callbacks the startup image ad uses to report finishing and link taps.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

interface StartupMediaListener {

    /** 启动注图结束 */
    fun startupMediaFinish()

    /** 打开连接 */
    fun openUrl(url: String?)
}
