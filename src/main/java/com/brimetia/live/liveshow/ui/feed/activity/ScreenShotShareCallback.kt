/*
 * Called with a share channel, it logs a screenshot share event at the FeedDetail position. The
 * event carries the constructor's type and the feed's post id, user id and name, each null when
 * feedModel or user is null.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import com.brimetia.live.liveshow.sensorslog.SensorsScreenShotLog
import quavarix.android.framework.sensorslog.SensorPosition

internal class ScreenShotShareCallback(private val activity: FeedDetailActivity, private val type: String) : Function1<String, Unit> {
    override fun invoke(channel: String) {

        SensorsScreenShotLog.screenShotShareMethod(type,
                activity.feedModel?.postId,
                activity.feedModel?.user?.userId(),
                activity.feedModel?.user?.name,
                channel,
                SensorPosition.FeedDetail)
    }
}
