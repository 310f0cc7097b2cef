/*
 * Holds default network address prefixes; the log address is a bare host without scheme.
 */
package quavarix.android.framework.network

data class BaseUrlModel(
    val urlPrefixApi: String = "https://api.service.example/",
    val urlPrefixWww: String = "https://www.service.example",
    val addrLog: String = "log.service.example",
)
