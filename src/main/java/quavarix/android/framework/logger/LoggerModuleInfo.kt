/*
 * Serializable record of the current module plus the optional source and origin-source modules for
 * logging.
 */
package quavarix.android.framework.logger

import java.io.Serializable
import quavarix.android.framework.logger.proto.ActionLog

class LoggerModuleInfo(val currentModule: ActionLog.ActionLogModule,
                       val source: ActionLog.ActionLogModule?,
                       val originSource: ActionLog.ActionLogModule?): Serializable
