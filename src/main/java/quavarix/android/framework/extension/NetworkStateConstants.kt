/*
 * Lists the network states: Wi-Fi, mobile, disconnected and none.
 */
package quavarix.android.framework.extension

enum class NetworkStateConstants {
    WIFI,
    MOBILE,
    DISCONNECT,
    NONE
}
