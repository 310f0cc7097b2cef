package quavarix.android.framework.network.result

/**
 * The server's reply envelope: data on success, else an error code and message.
 */
data class Result<T>(
    var success: Boolean = false,
    var data: T? = null,
    var errorCode: Int? = null,
    var errorMessage: String? = null
)
