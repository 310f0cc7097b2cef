/*
 * Applies a successful gift send to the LiveShowFragment. It refreshes the picker balance and the
 * gift button's animation from the result. If the fragment has a lastGiftModel, it records
 * analytics and a success log for that gift. For a gift with rushEnable, it shows the
 * continuous-send controls while the picker is closed, and it starts the fragment's
 * continuous-send countdown in either case.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.view.View
import android.widget.LinearLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.result.SendGiftResult
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowGiftButtonLayout
import com.brimetia.live.liveshow.view.widget.LiveGiftPickerLayout
import io.reactivex.functions.Consumer
import quavarix.android.framework.data.billing.model.GiftModel
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.ContinuousClickButton
import quavarix.android.framework.view.SuperWaterView

internal class LiveShowFragmentSendGiftConsumer(
        private val liveShowId: String,
        private val giftModel: GiftModel,
        private val rushId: Int,
        private val rush: Boolean,
        private val fragment: LiveShowFragment
) : Consumer<SendGiftResult> {
    override fun accept(ex: SendGiftResult) {
        // These view lookups use requireView, which throws when the fragment's view no longer
        // exists.
        fragment.requireView().findViewById<LiveGiftPickerLayout>(R.id.liveGiftPickerLayout).refreshBalance(ex.balance)
        fragment.requireView().findViewById<LiveShowGiftButtonLayout>(R.id.liveShowGiftButtonLayout).configGiftBtnWebpGuideAnimation(ex.giftPackageAnimationEnabled, null)
        // The logged gift data comes from fragment.lastGiftModel. When it is null, nothing is
        // logged and no continuous-send state is entered. Analytics also need a non-null
        // liveShowModel, while the success log runs without one.
        fragment.lastGiftModel?.also {
            (fragment.liveShowModel)?.also { liveShowModel ->
                SensorsLiveShowLog.giftSend(
                        liveShowModel.itemId,
                        liveShowModel.user.userId(),
                        liveShowModel.user.nickname,
                        liveShowModel.user.anchorLevel,
                        it.name,
                        it.price.toInt(),
                        LocalStoreSettings.localUser.get()?.viewerLevel,
                        fragment.isPKing
                )
            }
            LiveLogAction.logGiftSendSuccess(liveShowId, it.price.toInt(), it.itemId, fragment.liveShowModel?.recommendId)
            if (it.rushEnable) {
                // With the picker open, the controls stay as they are and only the countdown
                // starts.
                if (!fragment.requireView().findViewById<LiveGiftPickerLayout>(R.id.liveGiftPickerLayout).isShow) {
                    fragment.requireView().findViewById<ContinuousClickButton>(R.id.continuousSendGiftBtn).visibility = View.VISIBLE
                    fragment.requireView().findViewById<SuperWaterView>(R.id.waterView).visibility = View.VISIBLE
                    // INVISIBLE hides the menu but keeps its layout space, while the send button
                    // and water view take its place.
                    fragment.requireView().findViewById<LinearLayout>(R.id.menuLayout).visibility = View.INVISIBLE
                }
                // The countdown starts on every successful rush gift, whether or not the picker is
                // showing.
                fragment.startContinuousSendFinishCountDownTimer()
            }
        }
    }

}
