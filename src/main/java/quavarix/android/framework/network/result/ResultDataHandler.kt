package quavarix.android.framework.network.result

import io.reactivex.functions.Function
import quavarix.android.framework.constants.ErrorConstants

/**
 * Unwraps a reply for `.map(ResultDataHandler())`: a failed reply becomes a ResultException with
 * the server's code and message, a successful one without data a DataNull ResultException.
 */
class ResultDataHandler<T> : Function<Result<T>, T> {
    override fun apply(result: Result<T>): T {
        if (!result.success) {
            throw ResultException(result.errorCode ?: 0, result.errorMessage)
        }
        return result.data ?: throw ResultException(ErrorConstants.DataNull.errorCode,
                ErrorConstants.DataNull.errorMessage(this))
    }
}
