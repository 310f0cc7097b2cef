/*
 * Handles a limited-account URL by showing the limited-account layout in the given context,
 * ignoring the URI and source URL.
 */
package com.brimetia.live.liveshow.framework.url

import android.content.Context
import android.net.Uri
import com.brimetia.live.liveshow.view.widget.LimitedAccountLayout
import quavarix.android.framework.router.IUrlJumper

class AccountLimitedUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        LimitedAccountLayout.display(context)
    }
}
