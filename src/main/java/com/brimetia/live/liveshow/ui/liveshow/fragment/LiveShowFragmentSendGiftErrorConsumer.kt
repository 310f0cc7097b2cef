/*
 * Handles a failed gift send through the shared result error handler. It passes the fragment's
 * activity and a map from error code to a custom action. Code 200518 is the only entry, and it
 * undoes the continuous-send state set up by the success consumer. Other codes get only the
 * handler's own behaviour.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.view.View
import android.widget.LinearLayout
import com.brimetia.live.liveshow.R
import io.reactivex.functions.Consumer
import quavarix.android.framework.data.billing.model.GiftModel
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.view.ContinuousClickButton
import quavarix.android.framework.view.SuperWaterView

internal class LiveShowFragmentSendGiftErrorConsumer(
    private val giftModel: GiftModel,
    private val rushId: Int,
    private val rush: Boolean,
    private val fragment: LiveShowFragment
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ResultErrorHandler.handle(
            throwable, fragment.activity,
            mapOf(
                // on error code 200518 the continuous-send controls are hidden and the menu is restored
                200518 to { _: String? ->
                    fragment.requireView().findViewById<ContinuousClickButton>(R.id.continuousSendGiftBtn).visibility =
                        View.INVISIBLE
                    fragment.requireView().findViewById<SuperWaterView>(R.id.waterView).visibility = View.INVISIBLE
                    fragment.requireView().findViewById<LinearLayout>(R.id.menuLayout).visibility = View.VISIBLE
                    // This stops the countdown that the send-success consumer starts, so a send
                    // rejected with this code leaves no timer running.
                    fragment.stopContinuousSendFinishCountDownTimer()
                }
            )
        )
    }
}
