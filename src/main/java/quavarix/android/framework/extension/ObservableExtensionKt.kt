/*
 * Sends RxJava errors to ResultErrorHandler. DisposedErrorConsumer gives an optional handler the
 * first chance at an error and otherwise passes the watcher's start-request context.
 * handleByContext unwraps each Result with ResultDataHandler, delivers the data on the main thread
 * and sends errors to the same handler with the given context.
 */
package quavarix.android.framework.extension

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler

class DisposedErrorConsumer<T>(
    private val handler: ((Throwable) -> Boolean)?,
    private val watcher: ApiRequestDisposedWatcher?
) : Consumer<T> {
    override fun accept(t: T) {
        // Each item must be a Throwable; anything else throws ClassCastException.
        handleError(t as Throwable)
    }

    private fun handleError(throwable: Throwable) {
        if (handler?.invoke(throwable) == true) {
            return
        }

        // A null watcher gives a null context.
        ResultErrorHandler.handle(throwable, watcher?.startRequestContext)
    }


}

/**
 * Unwraps the reply and hands its data to onSuccess on the main thread; a failure goes to the
 * default error handling with this context.
 */
fun <T> Observable<Result<T>>.handleByContext(context: Context?, onSuccess: (T) -> Unit): Disposable =
    map(ResultDataHandler<T>())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onSuccess(it) }, { ResultErrorHandler.handle(it, context) })
