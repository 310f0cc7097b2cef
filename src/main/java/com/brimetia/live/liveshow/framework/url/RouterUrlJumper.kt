/*
 * Forwards routes aimed at the main screen's tabs as an EventBus event. When the stored constants
 * carry a privacy upgrade, the URI is dropped.
 */
package com.brimetia.live.liveshow.framework.url

import android.content.Context
import android.net.Uri
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.storage.LocalStoreSettings
import com.brimetia.live.liveshow.ui.main.event.RouterUrlJumperSelectMainTabEvent

class RouterUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        context?.let {
            val result = LocalStoreSettings.constantsResult.value as? ConstantsResult
            result?.let {
                if (it.privacyUpgrade != null) {
                    return
                }
            }
            // This compares whole path segments, so "/MainPager/x" passes but "/MainPagerX" does
            // not.
            if (uri.pathSegments.contains("MainPager")) {
                // 只要被路由到Main下的一个Tab
                EventBus.getDefault().post(RouterUrlJumperSelectMainTabEvent(uri))
            }
        }
    }
}
