package quavarix.android.framework.network.result

/**
 * A reply payload with no fields of its own; Java payloads extend it.
 */
open class ResultData
