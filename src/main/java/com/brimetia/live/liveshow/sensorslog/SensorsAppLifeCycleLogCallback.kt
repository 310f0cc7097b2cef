/*
 * Callback for reporting the quit-app analytics log.
 */
package com.brimetia.live.liveshow.sensorslog

/**
 * 神策AppLifeCycleLog 回调
 */

interface SensorsAppLifeCycleLogCallback {
    fun reportQuitAppSensorsLog()
}
