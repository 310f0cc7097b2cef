/*
 * Shows three tab fragments in a ViewPager fed by NotifyPagerAdapter, with a ViewPagerTitleLayout
 * bound to the pager for titles and unread badges. The first tab comes from the PAGER_INDEX extra,
 * and a routed URL can move the pager again through handleUrlForJumper. Positions 0, 1 and 2 are
 * shared by the titles, the unread counts, NotifyPagerType.pagerIndex and openAppViewName, so all
 * of them must keep the same order.
 */
package com.brimetia.live.liveshow.ui.notify

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.framework.url.model.PagerAttributeInterface
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.fragment.FeedListContainerFragment
import com.brimetia.live.liveshow.view.widget.TitleStyle
import com.brimetia.live.liveshow.view.widget.ViewPagerTitleLayout
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.TitleBarLayout

/**
 * The notifications: new alohas, comments and mentions, and likes, one tab each, with the unread
 * count of each tab on its title.
 */
class NotifyPagerActivity : BaseActivity() {

    companion object {
        private const val PAGER_INDEX = "NotifyPagerIndex"

        fun starter(context: Context?, index: Int = 0, uri: Uri? = null) {
            // A null context ends the call without starting anything.
            context ?: return
            val intent = Intent(context, NotifyPagerActivity::class.java).putExtra(PAGER_INDEX, index)
            // A uri, when given, travels under JUMPER_URI_FOR_ARGUMENTS_KEY beside the tab index.
            uri?.let { intent.putExtra(JUMPER_URI_FOR_ARGUMENTS_KEY, it) }
            context.startActivity(intent)
            overridePendingTransition(context)
        }

        /**
         * A route through the main screen's Feed tab, which opens this screen on the given tab.
         */
        fun newIntentForUrlJumper(context: Context, pagerType: NotifyPagerType): Intent =
                FeedListContainerFragment.newIntentForUrlJumper(context, FeedListContainerFragment.FeedPagerType.Notify, pagerType.pagerName)
    }

    /**
     * pagerIndex must equal the tab's position in the pager, since the router callback below sets
     * currentItem from it.
     */
    enum class NotifyPagerType(override val pagerName: String, override val pagerIndex: Int) : PagerAttributeInterface {
        NewAlohaNotify("NewAlohaNotify", 0),
        DynamicNotify("DynamicNotify", 1),
        LikeNotify("LikeNotify", 2)
    }

    private val titleLayout by lazy { findViewById<ViewPagerTitleLayout>(R.id.notifyViewPagerTitleLayout) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.notifyViewPager) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notify_pager)
        findViewById<TitleBarLayout>(R.id.notifyTitleBarLayout).setLeftOptionEvent { finish() }
        viewPager.adapter = NotifyPagerAdapter(supportFragmentManager)
        // With three pages, a limit of 2 keeps every created page alive, so switching tabs never
        // rebuilds one.
        viewPager.offscreenPageLimit = 2
        val titles = listOf(getString(R.string.notify_new_aloha), getString(R.string.notify_dynamic), getString(R.string.notify_like))
        // The titles are listed in page order. With no extra, the pager opens on tab 0.
        titleLayout.initViewPagerTitleData(TitleStyle(titles), viewPager, intent.getIntExtra(PAGER_INDEX, 0))
        // Each badge reads its own stored count once, at creation. Later changes arrive through
        // showUnreadCount.
        showUnreadCount(0, LocalStore.getNotifyAlohaCount())
        showUnreadCount(1, LocalStore.getNotifyWithoutAlohaPostLikeCount())
        showUnreadCount(2, LocalStore.getNotifyPostLikeCount())
        // One route is registered per type. Its callback receives the type's index, switches the
        // page and returns null.
        handleUrlForJumper(NotifyPagerType.values().map { type ->
            RouterUrlModel(type) { index ->
                viewPager.currentItem = index
                null
            }
        })
    }

    /**
     * The tab in view, as the app's open and close logs name it.
     */
    val openAppViewName: SensorPosition?
        get() = when (viewPager.currentItem) {
            0 -> SensorPosition.NotifyAloha
            1 -> SensorPosition.NotifyMention
            else -> SensorPosition.NotifyGetLike
        }

    fun showUnreadCount(index: Int, count: Int) {
        // A count of 0 or less hides the badge. A count of 3 shows the badge with 3.
        titleLayout.showUnreadView(index, count > 0, count)
    }
}
