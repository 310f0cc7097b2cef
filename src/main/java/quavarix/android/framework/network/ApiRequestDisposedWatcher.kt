package quavarix.android.framework.network

import android.content.Context
import io.reactivex.disposables.Disposable

interface ApiRequestDisposedWatcher {

    /**
     * 将请求的disposable交给外部维护
     */
    fun addDisposable(disposable: Disposable)

    /**
     * Nullable, so callers must handle a request with no starting context.
     */
    fun getStartRequestContext(): Context?

}
