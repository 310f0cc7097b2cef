/*
 * Web screen style and close-icon flag; by default right-to-left with the icon shown.
 */
package quavarix.android.framework.ui.web

import java.io.Serializable

data class WebStyleViewModel(val webStyle: WebStyleEnum = WebStyleEnum.RightToLeftStyle, val isShowCloseIcon: Boolean = true) :
    Serializable
