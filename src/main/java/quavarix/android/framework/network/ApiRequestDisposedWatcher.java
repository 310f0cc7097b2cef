package quavarix.android.framework.network;

import android.content.Context;
import androidx.annotation.Nullable;
import io.reactivex.disposables.Disposable;

// Declared in Java so that Kotlin callers may read getStartRequestContext() as the property
// startRequestContext as well as call it.
public interface ApiRequestDisposedWatcher {

    /**
     * 将请求的disposable交给外部维护
     */
    void addDisposable(Disposable disposable);

    /**
     * Nullable, so callers must handle a request with no starting context.
     */
    @Nullable
    Context getStartRequestContext();

}
