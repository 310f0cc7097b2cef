/*
 * Shows a bottom sheet where the local viewer asks to join a live show's connection queue and can
 * withdraw that request. When the view is created it loads the viewer's avatar, asks the server
 * whether a request is already pending, and wires the connect and cancel buttons. Each network
 * call is observed on the main thread and registered with addDisposable. Three view-state methods
 * drive the same views: connectSuccess shows cancel in place of connect, resetConnectState
 * restores the idle look, and connectFailure turns connect into a disabled label with the server's
 * message.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.result.LiveConnectRequestCheckResult
import com.brimetia.live.liveshow.data.live.result.LiveConnectRequestResult
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.ui.BaseBottomSheetDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers

import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.extension.getDrawableCompat
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.network.result.ResultException
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.AHImageView

class StartConnectFragment : BaseBottomSheetDialogFragment() {

    companion object {
        private const val LiveShowId = "LiveShowIdForStartConnectFragment"
        private const val RecommendId = "RecommendIdForStartConnectFragment"
        private const val AnchorId = "AnchorIdForStartConnectFragment"
        private const val AnchorName = "AnchorNameForStartConnectFragment"
        private const val Aloha = "AlohaForStartConnectFragment"
        private const val AnchorLevel = "AnchorLevelForStartConnectFragment"

        /**
         * Packs the arguments into a Bundle under the private keys, which the other methods read
         * back from arguments.
         */
        fun newInstance(
                liveShowId: String,
                recommendId: String?,
                anchorId: String,
                anchorName: String?,
                anchorLevel: Int?,
                aloha: Boolean
        ): StartConnectFragment {
            return StartConnectFragment().apply {
                arguments = Bundle().apply {
                    putString(LiveShowId, liveShowId)
                    putString(RecommendId, recommendId)
                    putString(AnchorId, anchorId)
                    putString(AnchorName, anchorName)
                    putBoolean(Aloha, aloha)
                    // A null anchorLevel is stored as -1, the sentinel the connect click turns
                    // back into null, so a real level of -1 would also come back as null.
                    if (anchorLevel != null) putInt(AnchorLevel, anchorLevel)
                    else putInt(AnchorLevel, -1)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_show_start_connect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The avatar is loaded only when a local user is stored; otherwise the image view keeps
        // its layout default.
        val viewer = LocalStoreSettings.getLocalUser().get()

        viewer?.let { viewerModel ->
            view.findViewById<AHImageView>(R.id.avatarImageView).appLoad(viewerModel.avatarImage)
        }

        // restore the button state from a connect request that may already be pending
        liveConnectRequestCheck()

        bindClickEvent()
    }

    private fun liveConnectRequestCheck() {
        // Without a live-show id argument no request is made and the buttons keep their layout
        // state.
        arguments?.getString(LiveShowId)?.let { liveShowId ->
            val disposed = networkStore.liveShowService.liveConnectRequestCheck(liveShowId)
                    .map(ResultDataHandler<LiveConnectRequestCheckResult>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->
                        if (t.hasRequest) {
                            // Called without a count, so the subtitle keeps whatever text it
                            // already has.
                            connectSuccess()
                        } else {
                            resetConnectState()
                        }
                    }, { throwable ->
                        if (throwable is ResultException && throwable.errorCode == AlohaApiErrorCode.NoCertification.value) {
                            // A missing-certification error closes the sheet, but the error is
                            // still passed to ResultErrorHandler below.
                            dismiss()
                        }
                        ResultErrorHandler.handle(throwable, errorHandlerMap = errorHandlerMap)
                    })
            addDisposable(disposed)
        }
    }

    private fun bindClickEvent() {
        val liveShowId = arguments?.getString(LiveShowId)

        view?.findViewById<TextView>(R.id.connectButton)?.onSingleClick {
            // Reads the sentinel back: a stored level of 4 yields 4, while the -1 written for a
            // null anchorLevel yields null.
            val level = if (arguments == null || arguments!!.getInt(AnchorLevel) == -1) null else arguments?.getInt(AnchorLevel)
            val disposed = networkStore.liveShowService.liveConnectRequest(liveShowId)
                    .map(ResultDataHandler<LiveConnectRequestResult>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->
                        LiveLogAction.logConnectRequestClick(liveShowId, arguments?.getString(RecommendId))
                        // Both the click log and this analytics event are sent only after the
                        // server accepts the request, not on every tap.
                        SensorsLiveShowLog.connectionRequest(liveShowId, arguments?.getString(AnchorId), arguments?.getString(
                            AnchorName
                        ),
                                level, arguments?.getBoolean(Aloha), LocalStoreSettings.getLocalUser().get()?.viewerLevel)
                        // Passing the server's queue count fills the subtitle, for example 3
                        // formats wait_count_for_viewer with 3.
                        connectSuccess(t.waitingToConnectCount)
                    }, { throwable ->
                        if (throwable is ResultException && throwable.errorCode == AlohaApiErrorCode.NoCertification.value) {
                            dismiss()
                        }
                        ResultErrorHandler.handle(throwable, errorHandlerMap = errorHandlerMap)
                    })
            addDisposable(disposed)
        }

        view?.findViewById<TextView>(R.id.cancelButton)?.onSingleClick {
            val disposed = networkStore.liveShowService.liveConnectRequestCancel(liveShowId)
                    .map(ResultDataHandler<Any>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        resetConnectState()
                    }, { throwable -> ResultErrorHandler.handle(throwable, startRequestContext) })
            addDisposable(disposed)
        }
    }

    /**
     * One handler shared by every entry of errorHandlerMap, forwarding the server message to
     * connectFailure.
     */
    private val errorHandler: (String?) -> Unit = { connectFailure(it) }

    /**
     * Maps five server error codes to connectFailure for the check and connect calls, so those
     * errors show their message on the connect button.
     */
    val errorHandlerMap: Map<Int, (String?) -> Unit> = mutableMapOf(
            AlohaApiErrorCode.UserLevelNotMatch.value to errorHandler,
            AlohaApiErrorCode.ClosedAcceptConnection.value to errorHandler,
            AlohaApiErrorCode.MaxConnectionLimit.value to errorHandler,
            AlohaApiErrorCode.ConnectingOnOtherDevice.value to errorHandler,
            AlohaApiErrorCode.ConnectionApplicationOnOtherDevice.value to errorHandler
    )

    private fun connectSuccess(waitingToConnectCount: Int? = null) {
        // If the response arrives after the view is gone, view is null and nothing is changed.
        view?.apply {
            findViewById<TextView>(R.id.connectButton).run {
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.cancelButton).run {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.subTitleTextView).let {
                if (waitingToConnectCount != null) it.text = this@StartConnectFragment.context?.getString(R.string.wait_count_for_viewer, waitingToConnectCount)
            }
        }
    }

    private fun connectFailure(message: String?) {
        // A null message leaves the buttons as they are.
        message?.let {
            requireView().findViewById<TextView>(R.id.connectButton).apply {
                visibility = View.VISIBLE
                // The button stays disabled, so the viewer cannot request again until
                // resetConnectState re-enables it.
                isEnabled = false
                background = getDrawableCompat(context, R.drawable.shape_start_connect_error_bg)
                setTextColor(0xFF404040.toInt())
                text = it
            }
        }
    }

    /**
     * Undoes both connectSuccess and connectFailure by restoring the enabled connect button with
     * its normal background, white text and label, clearing the subtitle and hiding cancel.
     */
    private fun resetConnectState() {
        requireView().findViewById<TextView>(R.id.subTitleTextView)?.apply {
            text = ""
        }
        requireView().findViewById<TextView>(R.id.connectButton)?.apply {
            visibility = View.VISIBLE
            isEnabled = true
            background = getDrawableCompat(context, R.drawable.shape_start_connect_button)
            setTextColor(Color.WHITE)
            text = getString(R.string.link)
        }
        requireView().findViewById<TextView>(R.id.cancelButton)?.apply {
            visibility = View.GONE
        }
    }
}
