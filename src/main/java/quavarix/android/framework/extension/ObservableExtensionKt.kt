package quavarix.android.framework.extension

import io.reactivex.functions.Consumer

import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultErrorHandler

class DisposedErrorConsumer<T>(
    private val handler: ((Throwable) -> Boolean)?,
    private val watcher: ApiRequestDisposedWatcher?
) : Consumer<T> {
    override fun accept(t: T) {
        // T must be a Throwable at runtime, or this cast throws.
        handleError(t as Throwable)
    }

    private fun handleError(throwable: Throwable) {
        // A handler returning true suppresses the default handling; null or false falls through.
        if (handler?.invoke(throwable) == true) {
            return
        }

        // The context is null when no watcher is given.
        ResultErrorHandler.handle(throwable, watcher?.startRequestContext)
    }


}
