/*
 * Handles a match URL by opening the main activity on the match tab of the match container,
 * ignoring the URI entirely, and a null context does nothing.
 */
package com.brimetia.live.liveshow.framework.url

import android.content.Context
import android.net.Uri
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.match.fragment.MatchContainerFragment
import quavarix.android.framework.router.IUrlJumper

class MatchUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        if (context == null) return
        val intent = MatchContainerFragment.newIntentForUrlJumper(context, MatchContainerFragment.MatchTabType.Match)
        MainActivity.startActivity(context, intent)
    }
}
