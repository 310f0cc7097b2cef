package quavarix.android.framework.network.result

/**
 * A reply that the server marked as failed, with its error code and message.
 */
class ResultException(val errorCode: Int, message: String?) : RuntimeException(message)
