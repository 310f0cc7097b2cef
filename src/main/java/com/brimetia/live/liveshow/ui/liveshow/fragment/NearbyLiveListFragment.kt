/*
 * Supplies the nearby flavour of the live list by overriding BaseLiveListFragment hooks. Pages
 * come from the recommend-nearby service, which gets the current device coordinate together with
 * the paging cursor. A tapped item opens in the viewer with the nearby source. Every click,
 * refresh, view, scroll and screen-view log is tagged with the nearby module or sensor position.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.data.live.result.LiveShowListResult
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveStarter
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveshowOpenSource

import io.reactivex.Observable

import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.proto.ActionLog.ActionLogModule
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.util.LocationUtils

class NearbyLiveListFragment : BaseLiveListFragment() {

    override fun getLiveList(cursor: String?, refreshData: Boolean): Observable<Result<LiveShowListResult>>? {
        // The cursor is forwarded as given. The coordinate is fetched twice, once for latitude and
        // once for longitude.
        return networkStore.liveShowService.recommendNearby(LocationUtils.getCoordinate().latitude, LocationUtils.getCoordinate().longitude, cursor)
    }

    override fun openLiveShow(model: LiveShowModel, position: Int) {
        LiveLogAction.logLiveClick(model.itemId, ActionLogModule.NearbyLiveShow, position.toString(), model.recommendId)
        // The click log sends the zero-based position as text, while the viewer receives position
        // + 1. So the first item logs "0" and opens with 1.
        LiveStarter.starterForViewer(activity, model, LiveshowOpenSource.Nearby, "附近", position + 1)
    }

    override fun liveListRefreshActionLog() {
        LiveLogAction.logLiveListRefresh(ActionLogModule.NearbyLiveShow)
    }

    override fun sendLiveHolderViewActionLog(liveShowId: String, position: Int, recommendId: String?) {
        // Unlike the click log, the view log sends the position as a number.
        LiveLogAction.logLiveView(liveShowId, ActionLogModule.NearbyLiveShow, position, recommendId)
    }

    override fun sendScrollPageCountActionLog(count: Int) {
        LiveLogAction.logListScroll(count, ActionLogModule.NearbyLiveShow)
    }

    override fun reportAppViewScreenSensorsLog() {
        // The screen view is reported under the nearby sensor position, separate from the
        // action-log module used above.
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.LiveNearby)
    }

}
