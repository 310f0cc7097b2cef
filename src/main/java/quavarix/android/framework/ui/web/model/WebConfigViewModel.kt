/*
 * Serializable display flags for a web page: title bar, status-bar height, close icon and a
 * mutable share-button flag.
 */
package quavarix.android.framework.ui.web.model

import java.io.Serializable

data class WebConfigViewModel(val showTitleBar: Boolean = true,
                              var showAlohaShareButton: Boolean = false,
                              val titleBarHasStatusHeight: Boolean = true,
                              val isShowCloseIcon: Boolean = true) : Serializable
