package quavarix.android.framework.network

/**
 * @Package quavarix.android.framework.network
 * @ClassName: Result
 */
internal data class Result(
        var success: Boolean,
        var data: BaseUrlModel?)
