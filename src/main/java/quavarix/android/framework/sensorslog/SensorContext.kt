/*
 * Serializable base holding where an event happened, its source pages, logging module and scene.
 */
package quavarix.android.framework.sensorslog

import java.io.Serializable

import quavarix.android.framework.logger.LoggerModuleInfo

open class SensorContext(val position: SensorPosition, val source: SensorPosition, val originSource: SensorPosition?, val module: LoggerModuleInfo, val scene: SensorScene?) : Serializable
