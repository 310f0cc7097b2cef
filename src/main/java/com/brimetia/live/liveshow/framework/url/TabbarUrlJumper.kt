/*
 * Switches the main screen to a tab chosen by the "index" query parameter. The index picks one of
 * five intent builders, each tied to a tab's screen and a default sub-page, and the resulting
 * intent is passed to MainActivity.startActivity. A null context or a missing or empty index does
 * nothing.
 */
package com.brimetia.live.liveshow.framework.url

import android.content.Context
import android.net.Uri
import quavarix.android.framework.router.IUrlJumper
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.feed.fragment.FeedListContainerFragment
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveHomeFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.match.fragment.MatchContainerFragment

class TabbarUrlJumper : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        context?.let {
            val index = uri.getQueryParameter("index")
            if (index.isNullOrEmpty()) {
                return
            }

            // A non-numeric index such as "a", or any number outside 0 to 4, falls back to
            // the Match tab.
            val intent = when(index.toIntOrNull()) {
                0 -> {
                    MatchContainerFragment.newIntentForUrlJumper(context, MatchContainerFragment.MatchTabType.Match)
                }
                1 -> {
                    ContactPagerFragment.newIntentForUrlJumper(context, ContactPagerFragment.ChatPagerType.Message)
                }
                2 -> {
                    FeedListContainerFragment.newIntentForUrlJumper(context, FeedListContainerFragment.FeedPagerType.Trend)
                }
                3 -> {
                    LiveHomeFragment.newIntentForUrlJumper(context, LiveHomeFragment.LivePagerType.LiveHome)
                }
                4 -> {
                    MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.Setting)
                }
                else -> {
                    MatchContainerFragment.newIntentForUrlJumper(context, MatchContainerFragment.MatchTabType.Match)
                }
            }
            // Every tab is launched through MainActivity, even when its intent comes from a
            // fragment's builder.
            MainActivity.startActivity(context, intent)
        }
    }
}
