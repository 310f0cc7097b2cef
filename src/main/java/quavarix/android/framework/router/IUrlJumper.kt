/*
 * Contract for handlers that act on a routed quavarix URI.
 */
package quavarix.android.framework.router

import android.content.Context
import android.net.Uri

interface IUrlJumper {
    fun jump(context: Context?, uri: Uri, sourceUrl: String?)
}
