/*
 * Handles the confirm click of the close-live-show alert. If the fragment's show model has a user,
 * it logs a click event for that user and sends a match-like request. The request names that user,
 * the signed-in local user and the show's item id, and its subscription is registered with the
 * fragment. The close event then fires in every case.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.content.DialogInterface
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.constants.AlohaPrefer
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings

internal class CloseLiveShowAlertClickListener(private val fragment: LiveShowFragment) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        fragment.liveShowModel?.user?.let { userModel ->
            SensorsMatchLog.alohaClick(
                    userModel.userId(),
                    "点击",
                    SensorPosition.LiveShowGuide,
                    SensorPosition.LiveShow,
                    null,
                    null,
                    null,
                    SensorScene.Live)
            // Success is ignored. Any error left after ResultDataHandler unwraps the reply is
            // passed, on the main thread, to ResultErrorHandler with the fragment's request
            // context.
            val disposed = fragment.networkStore.userService.userMatchLike(
                    userModel.userId(),
                    null,
                    LocalStoreSettings.getLocalUser().get()?.userId(),
                    fragment.liveShowModel?.itemId,
                    AlohaPrefer.LiveShow.value)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                    }, { throwable ->
                        ResultErrorHandler.handle(throwable, fragment.startRequestContext)
                    })
            fragment.addDisposable(disposed)
        }

        // This sits outside the let, so it runs even when there is no model or user, and it does
        // not wait for the like request.
        fragment.clickCloseLiveShowButtonEvent()
    }
}
