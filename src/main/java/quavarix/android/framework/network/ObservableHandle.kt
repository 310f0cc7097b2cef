package quavarix.android.framework.network

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import quavarix.android.framework.extension.DisposedErrorConsumer
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler

/**
 * Unwraps the reply on the main thread: its data goes to onSuccess; an error to onError first and,
 * unless that returns true, to ResultErrorHandler. The request is handed to the watcher.
 */
fun <T> Observable<Result<T>>.handle(
    watcher: ApiRequestDisposedWatcher?,
    onError: ((Throwable) -> Boolean)?,
    onSuccess: (T) -> Unit
): Disposable = map(ResultDataHandler<T>())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer { onSuccess(it) }, DisposedErrorConsumer<Throwable>(onError, watcher))
        .also { watcher?.addDisposable(it) }
