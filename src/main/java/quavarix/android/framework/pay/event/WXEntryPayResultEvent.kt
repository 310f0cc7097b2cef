/*
 * Event carrying the result code of a WeChat pay response.
 */
package quavarix.android.framework.pay.event

data class WXEntryPayResultEvent(val code: Int?)
