/*
 * Closes the anchor's OBS live show from the alert's confirm click. If the show model has a user,
 * it shows loading and asks the live show service to close the item. On the main thread it then
 * logs the close and passes the returned summary to the host activity. That last step is skipped
 * when the activity is not a LiveShowPagerActivity.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.content.DialogInterface
import android.util.Log
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowPagerActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.network.result.ResultDataHandler

internal class CloseOBSLiveShowAlertClickListener(private val fragment: LiveShowFragment)  : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        fragment.liveShowModel?.user?.let{ _ ->
            fragment.showLoading()

            val networkStore = fragment.networkStore
            networkStore
                    .liveShowService
                    .liveClose(fragment.liveShowModel!!.itemId).map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { fragment.hideLoading() }.subscribe(
                    { summaryData ->
                        fragment.hideLoading()
                        Log.d("showSummaryLayout", summaryData.summary.toString())
                        LiveLogAction.logAnchorCloseLive(fragment.liveShowModel?.itemId)
                        (fragment.activity as? LiveShowPagerActivity)?.showSummaryLayoutViewer(summaryData.summary)
                    }, {
                        // Errors only hide loading, with no message shown. doFinally hides it once
                        // more on success, error or disposal.
                        fragment.hideLoading()
                    })
        }
    }
}
