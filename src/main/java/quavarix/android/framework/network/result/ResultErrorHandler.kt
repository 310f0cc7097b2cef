package quavarix.android.framework.network.result

import android.content.Context
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import quavarix.android.framework.R
import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.data.event.InvalidEvent
import quavarix.android.framework.logger.ToastUtils

/**
 * The default handling of a failed request. A server error goes to the caller's handler for its
 * code if there is one; an invalid ticket posts InvalidEvent; any other server error shows its
 * message. Other errors (no network, HTTP errors) go to otherErrorHandler, else show network_error.
 * With a live Activity as context the toast shows at once, else it goes through EventBus.
 */
object ResultErrorHandler {

    fun handle(
        t: Throwable?,
        context: Context? = null,
        errorHandlerMap: Map<Int, ((String?) -> Unit)?>? = null,
        otherErrorHandler: (() -> Unit)? = null
    ) {
        if (t is ResultException) {
            val handler = errorHandlerMap?.get(t.errorCode)
            when {
                handler != null -> handler(t.message)
                t.errorCode == AlohaApiErrorCode.InvalidTicket.value -> EventBus.getDefault().post(InvalidEvent())
                ToastUtils.isActivityAlive(context) -> ToastUtils.showTextToast(context, t.message, null)
                else -> ToastUtils.showError(t.message)
            }
            return
        }
        when {
            otherErrorHandler != null -> otherErrorHandler()
            ToastUtils.isActivityAlive(context) -> ToastUtils.showError(context, R.string.network_error)
            else -> ToastUtils.showError(R.string.network_error)
        }
    }

    /**
     * The server's error code, or the HTTP status, as text; null for other errors.
     */
    fun getErrorCode(t: Throwable?): String? = when (t) {
        is ResultException -> t.errorCode.toString()
        is HttpException -> t.code().toString()
        else -> null
    }
}
