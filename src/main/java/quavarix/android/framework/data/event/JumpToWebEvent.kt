package quavarix.android.framework.data.event

/**
 * A sticky event asking the open screen to route jumpUrl in the app, or else open it as a web page.
 */
data class JumpToWebEvent(val jumpUrl: String?, val isShowCloseIcon: Boolean = true)
