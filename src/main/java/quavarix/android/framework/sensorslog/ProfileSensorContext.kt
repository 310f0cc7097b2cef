/*
 * Builds a profile-page SensorContext, choosing MyProfile or Profile as position from isMe and
 * creating a fresh LoggerModuleInfo whose first argument is MiniProfile or Profile.
 */
package quavarix.android.framework.sensorslog

import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.proto.ActionLog

/**
 * Only isMiniProfile == true picks MiniProfile; null or false picks Profile, and a null module
 * passes null currentModule and source.
 */
class ProfileSensorContext(val refer: String?, val postId: String?, val isMe: Boolean, source: SensorPosition, originSource: SensorPosition?, module: LoggerModuleInfo?, scene: SensorScene?, isMiniProfile: Boolean?=null) : SensorContext(
    if (isMe) SensorPosition.MyProfile else SensorPosition.Profile,
    source,
    originSource,
    LoggerModuleInfo(
        if(isMiniProfile == true) ActionLog.ActionLogModule.MiniProfile else ActionLog.ActionLogModule.Profile,
        module?.currentModule,
        module?.source
    ),
    scene
)
