/*
 * Routes contact URLs to the contact list pager on the main screen.
 */
package com.brimetia.live.liveshow.framework.url

import android.content.Context
import android.net.Uri
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.user.common.ListFragmentPagerFragment
import quavarix.android.framework.router.IUrlJumper

class ContactUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        if (context == null) return
        // Every slash is stripped, so "/active" becomes "active", the only path that opens
        // anything, and it opens the active-time tab through MainActivity.
        val path = uri.path?.replace("/", "")
        if (path == "active") {
            val intent = ListFragmentPagerFragment.newIntentForUrlJumper(context, ListFragmentPagerFragment.ContactPagerType.ActiveTime)
            MainActivity.startActivity(context, intent)
        }
    }
}
