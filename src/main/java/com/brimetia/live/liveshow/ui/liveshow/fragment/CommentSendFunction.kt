/*
 * Sends a live show comment typed in the comment layout. It posts the text to the live show
 * service along with the barrage switch state. On the main thread it stores any new barrage hint,
 * logs the send and refreshes the gift picker balance. It also records a private-chat event for
 * non-barrage comments and tells the layout the send succeeded. Empty text, a missing item id or
 * any request error makes the layout handle a failed send.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.view.View
import android.widget.Switch
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowCommentEditTextLayout
import com.brimetia.live.liveshow.view.widget.LiveGiftPickerLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings

internal class CommentSendFunction(
        private val fragment: LiveShowFragment,
        private val commentEditTextLayout: LiveShowCommentEditTextLayout
) : (String) -> Unit {

    override fun invoke(messageText: String) {
        // It always returns false after flagging the failure in the layout, so
        // ResultErrorHandler.handle still runs for every error.
        val networkErrorHandler = { throwable: Throwable ->
            commentEditTextLayout.handleSendCommentFail()
            false
        }

        val itemId = fragment.liveShowModel?.itemId
        // Example: an empty string or a null item id sends nothing and goes straight to the fail
        // branch.
        if (itemId != null && messageText.length > 0) {
            // The barrage switch is read from the fragment view at send time, and view!! throws if
            // the fragment no longer has its view.
            val disposed = fragment.networkStore.liveShowService.liveComment(
                    itemId, messageText,
                    fragment.view!!.findViewById<View>(R.id.commentLayout).findViewById<Switch>(R.id.openBarrageChk).isChecked)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ comment ->

                        comment.barrageHintText?.apply {
                            // Only a non-null hint overwrites the model's value; a null hint keeps
                            // the old one.
                            fragment.liveShowModel?.barrageHintText = this
                        }

                        LiveLogAction.logCommentSendSuccess(itemId, messageText, fragment.liveShowModel?.recommendId)
                        // The returned balance is converted to Long before the gift picker shows
                        // it.
                        fragment.view!!.findViewById<LiveGiftPickerLayout>(R.id.liveGiftPickerLayout).refreshBalance(comment.balance.toLong())

                        // 非弹幕的广播
                        fragment.liveShowModel?.let { liveShowModel ->
                            if (!comment.comment.barrage) {
                                // user!! throws if a non-barrage comment succeeds while the model
                                // has no user.
                                val user = liveShowModel.user!!
                                SensorsLiveShowLog.sendPrivateChat(
                                        liveShowModel.itemId,
                                        user.userId(),
                                        user.name,
                                        user.anchorLevel,
                                        user.aloha,
                                        LocalStoreSettings.getLocalUser().get()?.viewerLevel,
                                        user.match,
                                        fragment.isPKing)
                            }
                        }

                        // The switch is read again here, so if it was toggled while the request
                        // was pending, the state at reply time is passed rather than the one sent.
                        commentEditTextLayout.handleSendCommentSuccess(
                                fragment.view!!.findViewById<View>(R.id.commentLayout).findViewById<Switch>(R.id.openBarrageChk).isChecked,
                                comment.barrageHintText
                        )
                    }, { throwable ->
                        if (!networkErrorHandler(throwable)) {
                            ResultErrorHandler.handle(throwable, fragment.startRequestContext)
                        }
                    })
            // The subscription is handed to the fragment through addDisposable, like the other
            // requests in this package.
            fragment.addDisposable(disposed)
        } else {
            // Reached only for empty text or a null item id, before any request is made.
            commentEditTextLayout.handleSendCommentFail()
        }
    }
}
