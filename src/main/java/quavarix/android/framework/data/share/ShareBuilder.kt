/*
 * Carries one share request: link, text, a thumbnail with fallback resource, the Activity, and an
 * optional Boolean result callback.
 */
package quavarix.android.framework.data.share

import android.app.Activity
import quavarix.android.framework.R
import quavarix.android.framework.data.common.model.ImageModel

data class ShareBuilder(
    private val url: String? = null,
    val title: String? = null,
    val description: String? = null,
    val thumb: ImageModel? = null,
    val activity: Activity?,
    val userId: String? = null,
    val thumbPlaceHolderResId: Int = R.mipmap.ic_launcher_share,
    val path: String? = null
) {

    var shareCallback: ((Boolean) -> Unit)? = null

    var isTimeLine: Boolean = false

    fun shareUrl(
        platform: SharePlatform
    ): String? {
        // Adds the platform as a channel parameter after '&', e.g. url "p?id=1" with QQ gives
        // "p?id=1&channel=QQ"; a null url yields null.
        return url?.let { "$it&channel=${platform.value}" }
    }

    fun registerShareCallback(callback: (Boolean) -> Unit) {
        shareCallback = callback
    }
}
