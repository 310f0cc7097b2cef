/*
 * SensorContext subtype that forwards all arguments unchanged to the base class and adds nothing.
 */
package quavarix.android.framework.sensorslog

import quavarix.android.framework.logger.LoggerModuleInfo

class FeedSensorContext(position: SensorPosition, source: SensorPosition, originSource:SensorPosition?, module: LoggerModuleInfo, scene: SensorScene?) : SensorContext(position, source, originSource,module, scene)
