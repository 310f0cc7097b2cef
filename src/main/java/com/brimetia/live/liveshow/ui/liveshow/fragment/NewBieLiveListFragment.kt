/*
 * Supplies the newcomer flavour of the live list by overriding BaseLiveListFragment hooks. Pages
 * come from the recommend-newbie service using only the paging cursor, with no location. A tapped
 * item opens in the viewer with the New source. Click, refresh, view, scroll and screen-view logs
 * are all labelled with the newcomer module or sensor position.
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

class NewBieLiveListFragment : BaseLiveListFragment() {

    override fun getLiveList(cursor: String?, refreshData: Boolean): Observable<Result<LiveShowListResult>>? {
        // Only the cursor is sent, so the result does not depend on where the device is.
        return networkStore.liveShowService.recommendNewBie(cursor)
    }

    override fun openLiveShow(model: LiveShowModel, position: Int) {
        LiveLogAction.logLiveClick(model.itemId, ActionLogModule.NewLiveShow, position.toString(), model.recommendId)
        // Positions are zero-based in the click log but one-based for the viewer: the third item
        // logs "2" and opens with 3.
        LiveStarter.starterForViewer(activity, model, LiveshowOpenSource.New, "新人", position + 1)
    }

    override fun liveListRefreshActionLog() {
        LiveLogAction.logLiveListRefresh(ActionLogModule.NewLiveShow)
    }

    override fun sendLiveHolderViewActionLog(liveShowId: String, position: Int, recommendId: String?) {
        LiveLogAction.logLiveView(liveShowId, ActionLogModule.NewLiveShow, position, recommendId)
    }

    override fun sendScrollPageCountActionLog(count: Int) {
        LiveLogAction.logListScroll(count, ActionLogModule.NewLiveShow)
    }

    override fun reportAppViewScreenSensorsLog() {
        // The screen view is reported under the newcomer sensor position.
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.LiveNew)
    }

}
