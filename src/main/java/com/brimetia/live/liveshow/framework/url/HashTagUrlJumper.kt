/*
 * Opens the feed of a hashtag named by the URL path, logging the click first, and does nothing for
 * a null context or an empty tag.
 */
package com.brimetia.live.liveshow.framework.url

import android.content.Context
import android.net.Uri
import com.brimetia.live.liveshow.ui.feed.activity.HashTagFeedListActivity
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene

class HashTagUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        if (context == null) return
        // Every slash is removed, not only the leading one, so "/travel/" yields "travel", and a
        // null or empty result ends the jump.
        val hashTagName = uri.path?.replace("/", "")
        if (hashTagName.isNullOrEmpty()) return

        // The click is logged with a URL source before the activity starts, and the sensor context
        // marks Hashtag as the primary position and the scene, with the other slots Unknown.
        FeedLogAction.logHashtagClick(hashTagName!!, LoggerSender.LoggerSource.Url)
        val moduleInfo = LoggerModuleInfo(ActionLog.ActionLogModule.Hashtag, ActionLog.ActionLogModule.Unknown, ActionLog.ActionLogModule.Unknown)
        val sensorContext = FeedSensorContext(SensorPosition.Hashtag, SensorPosition.Unknown, SensorPosition.Unknown, moduleInfo, SensorScene.Hashtag)
        HashTagFeedListActivity.starter(context, hashTagName, sensorContext)
    }
}
