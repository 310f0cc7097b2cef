/*
 * Hosts the feed tab of the main screen: a view pager that always holds the trend feed list and,
 * when the recommend A/B helper returns a non-empty name, a second staggered feed page under a
 * two-tab title bar. Host callbacks (activity resume and pause, bottom tab select, unselect and
 * reselect, hidden changes) start or stop the trend list's video playback. They also time each
 * visible period through enterTime, which showing a page resets and feedListDuration reads. The
 * notification badge is refreshed from LocalStore, and incoming router URLs go to the trend,
 * notification or web targets. Page index 0 is always the trend list, so most branches switch on
 * getCurrentIndex().
 */
package com.brimetia.live.liveshow.ui.feed.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.abtesthelper.FeedRecommendAbTestHelper
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.data.push.PushType
import com.brimetia.live.liveshow.framework.url.model.PagerAttributeInterface
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsScreenShotLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.contact.adapter.FragmentPagerAdapter
import com.brimetia.live.liveshow.ui.feed.model.MediaPickerActivityModel
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.main.event.ConfigFeedPageNotifyUnreadCountEvent
import com.brimetia.live.liveshow.ui.main.fragment.BaseMainPageFragment
import com.brimetia.live.liveshow.ui.notify.NotifyPagerActivity
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.liveshow.ui.screenshootshare.ScreenShotShareManager
import com.brimetia.live.liveshow.view.widget.TitleStyle
import com.brimetia.live.mediapicker.activity.MediaPickerActivity
import com.brimetia.live.mediapicker.constants.MediaActionType
import kotlinx.android.synthetic.main.fragment_feed_pager.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.util.UrlUtils
import quavarix.android.framework.util.setViewPaddingStatusBar

class FeedListContainerFragment : BaseMainPageFragment() {

    companion object {
        /**
         * Query parameter key under which newIntentForUrlJumper stores the encoded target and the
         * WebPager route handler reads it back.
         */
        private val WebPagerUrl = "WebPagerUrl"

        /**
         * Builds a main-activity intent that opens the feed tab at a route made from the pager
         * name plus an optional path. A non-empty params is URI-encoded into one WebPagerUrl
         * parameter; for example params "a b" adds "?WebPagerUrl=a%20b" after whatever appendPath
         * returns.
         */
        fun newIntentForUrlJumper(context: Context, type: FeedPagerType, path: String? = null, params: String? = null): Intent {
            var url = UrlUtils.appendPath(type.pagerName, path)
            // The parameter is joined with "?", so it is the only query part this method adds to
            // the route.
            if (!params.isNullOrEmpty()) {
                url += "?$WebPagerUrl=${Uri.encode(params)}"
            }
            return MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.Feed, url)
        }
    }

    /**
     * Assigned in onViewCreated, so it must not be read before the view exists.
     */
    private lateinit var fragmentPageAdapter: FragmentPagerAdapter
    /**
     * Pages in pager order: the trend list added by initData is index 0, and the staggered page is
     * index 1 only when the recommend tab is enabled, so the size is 1 or 2 after onViewCreated.
     */
    private val feedFragmentList: MutableList<BaseFragment> = mutableListOf()

    /**
     * Created together with the container rather than on demand, so every callback can call it
     * without a null check.
     */
    private val trendFeedListFragment: TrendFeedListFragment = TrendFeedListFragment()
    /**
     * Non-null only when the recommend tab is enabled; otherwise the page-1 branches that use it
     * do nothing.
     */
    private var staggeredFeedFragment: StaggeredFeedFragment? = null

    /**
     * Wall-clock millis at which the current visible period started; 0 means none has started, and
     * feedListDuration then reports nothing.
     */
    private var enterTime: Long = 0L

    override fun activityOnResumeCallback() {
        startFeedVideoPlay()
    }

    /**
     * Showing refreshes the badge and restarts the timer; hiding reports the duration of the page
     * that was on screen.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshNotifyCount(LocalStore.getNotifyCount())
            enterTime = System.currentTimeMillis()
        } else {
            analyticsFeedListDuration()
        }
    }

    override fun activityOnPauseCallback() {
        stopFeedVideoPlay()
    }

    /**
     * Only page 0 shares a screenshot; every other index does nothing.
     */
    override fun shareScreenShotImage(imagePath: String) {
        // A null visible list counts as empty in the isNullOrEmpty check below.
        val feedItemList = trendFeedListFragment.getCurrentVisibleFeedList()?.filter { it.user.me }
        when (getCurrentIndex()) {
            0 -> {
                // only shared while none of the user's own posts are visible
                if (!feedItemList.isNullOrEmpty()) {
                    return
                }
                val feedItem = trendFeedListFragment.getCurrentFeedItem()
                // The label depends on whether the current item has a video; a null item counts as
                // an image.
                val videoOrImage = if (feedItem?.video != null) "视频" else "图片"
                // The callback receives the chosen share method and logs it with the item's post
                // and author.
                ScreenShotShareManager.shareScreenShotImage(activity, imagePath, feedItem?.user?.name, true) {
                    SensorsScreenShotLog.screenShotShareMethod(videoOrImage, feedItem?.postId, feedItem?.user?.userId(), feedItem?.user?.name, it, SensorPosition.Feed)
                }
            }
        }
    }

    /**
     * Page 0 logs the current item's details, while any other index logs only the RecommendFeed
     * position.
     */
    override fun reportAppScreenShotLog(isLongScreen: Boolean) {
        when (getCurrentIndex()) {
            0 -> {
                val feedItem = trendFeedListFragment.getCurrentFeedItem()
                val videoOrImage = if (feedItem?.video != null) "视频" else "图片"
                SensorsScreenShotLog.appScreenShot(SensorPosition.Feed, feedItem?.postId, videoOrImage, feedItem?.user?.userId(), feedItem?.user?.name, isLongScreen)
            }
            else -> {
                SensorsScreenShotLog.appScreenShot(SensorPosition.RecommendFeed, isLongScreen)
            }
        }
    }

    /**
     * Index 0 reports as Feed and index 1 as RecommendFeed; any other index reports nothing.
     */
    private fun analyticsFeedListDuration() {
        when (getCurrentIndex()) {
            0 -> {
                feedListDuration(SensorPosition.Feed.value)
            }
            1 -> {
                feedListDuration(SensorPosition.RecommendFeed.value)
            }
        }
    }

    /**
     * Reports whole seconds, truncated: enterTime 10000 and now 12900 give 2900 / 1000 = 2. It
     * does not reset enterTime, so callers starting a new period set it after this call.
     */
    private fun feedListDuration(listType: String) {
        if (enterTime == 0L) {
            return
        }
        SensorsFeedLog.feedListDuration(listType, ((System.currentTimeMillis() - enterTime) / 1000).toInt())
    }

    /**
     * Reports only while visible, because a hidden fragment already reported its duration in
     * onHiddenChanged.
     */
    override fun onPause() {
        super.onPause()
        if (isVisible) {
            analyticsFeedListDuration()
        }
    }

    /**
     * The badge is refreshed in every case, but the timer restarts only when visible, matching the
     * check in onPause.
     */
    override fun onResume() {
        super.onResume()
        refreshNotifyCount(LocalStore.getNotifyCount())
        if (isVisible) {
            // 统计时间
            enterTime = System.currentTimeMillis()
        }
    }

    /**
     * initData must run before the optional staggered page is added so the trend list stays at
     * index 0. The adapter is built only after the list is complete.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        // 状态栏占位处理
        context?.let {
            it.setViewPaddingStatusBar(feedTitle)
        }
        // A non-empty name enables the second page and the two-tab title bar; otherwise a single
        // title is shown.
        val recommendName = FeedRecommendAbTestHelper.showFeedRecommend()
        if (!recommendName.isNullOrEmpty()) {
            staggeredFeedFragment = StaggeredFeedFragment()
            feedFragmentList.add(staggeredFeedFragment!!)
            singleViewTabLayout.visibility = View.GONE
            feedViewPagerTitleLayout.visibility = View.VISIBLE
            configViewPagerTitleLayout(recommendName)
        } else {
            singleViewTabLayout.visibility = View.VISIBLE
            singleViewTabLayout.paint.isFakeBoldText = true
            feedViewPagerTitleLayout.visibility = View.GONE
        }
        fragmentPageAdapter = FragmentPagerAdapter(childFragmentManager, feedFragmentList)
        contactViewPager.adapter = fragmentPageAdapter
        // Opens on the trend page without a smooth-scroll animation.
        contactViewPager.setCurrentItem(0, false)
        // Scrolling is allowed only for a touch event the pager was given.
        contactViewPager.setCheckCanScroll { event -> event != null }
        bindClickEvent()
        handleUrlJumper()
    }

    private fun handleUrlJumper() {
        // Each model pairs a route type with a handler that returns null. Trend needs no action
        // because page 0 is already shown.
        handleUrlForJumper(mutableListOf(RouterUrlModel(FeedPagerType.Trend) { null }, RouterUrlModel(FeedPagerType.Notify) {
            NotifyPagerActivity.starter(context, uri = getJumperUri())
            null
        },
            RouterUrlModel(FeedPagerType.WebPager) {
                // Clears pushes of type Free, then opens the URL carried in the WebPagerUrl query
                // parameter, which may be null.
                PushNotificationManager.clearPush(PushType.Free)
                UrlRouter.openUrl(context, getJumperUri()?.getQueryParameter(WebPagerUrl))
                null
            }))
    }

    /**
     * Tab 0 is titled from R.string.status and tab 1 by the recommend name.
     */
    private fun configViewPagerTitleLayout(recommendName: String) {
        val titleStyle = TitleStyle(listOf(getString(R.string.status), recommendName))
        feedViewPagerTitleLayout.initViewPagerTitleData(titleStyle, contactViewPager, 0)
        feedViewPagerTitleLayout.setTabClickCallBack {
            when (it) {
                0 -> {
                    FeedLogAction.logFriendFeedBtnClick()
                }
                1 -> {
                    FeedLogAction.logNavRecommendClick()
                }
            }
        }
        // The duration of the page being left is reported before enterTime resets. Moving to 0
        // reports RecommendFeed for the time spent on page 1, and moving to 1 reports Feed.
        feedViewPagerTitleLayout.setPageChangedCallBack {
            when (it) {
                0 -> {
                    trendFeedListFragment.reportViewFeedLogForStatic()
                    trendFeedFragmentIsActive()
                    feedListDuration(SensorPosition.RecommendFeed.value)
                    enterTime = System.currentTimeMillis()
                }
                1 -> {
                    staggeredFeedFragmentIsActive()
                    feedListDuration(SensorPosition.Feed.value)
                    enterTime = System.currentTimeMillis()
                }
            }
        }
    }

    private fun initData() {
        feedFragmentList.add(trendFeedListFragment)
    }

    private fun bindClickEvent() {
        notifyRootLayout.onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Feed, "通知中心按钮")
            FeedLogAction.logNotifyClick(LocalStore.getNotifyAlohaCount(), LocalStore.getNotifyPostLikeCount(), LocalStore.getNotifyWithoutAlohaPostLikeCount())
            // The badge is zeroed before the notification screen opens.
            clickNotifyCount()
            NotifyPagerActivity.starter(activity, 0)
        }
        publishFeedImageView.onSingleClick {
            // Other indexes pass an empty position string to the picker.
            val path = when (getCurrentIndex()) {
                0 -> {
                    FeedLogAction.logPublishClick(ActionLog.ActionLogModule.Feed)
                    SensorPosition.Feed.value
                }
                1 -> {
                    FeedLogAction.logPublishClick(ActionLog.ActionLogModule.RecommendVideo)
                    SensorPosition.RecommendFeed.value
                }
                else -> ""
            }
            val model = MediaPickerActivityModel(type = MediaActionType.ALL, showPosition = path, startPosition = CameraStartPosition.FeedPublish, requestCode = -1)
            MediaPickerActivity.starter(activity, model)
        }
    }

     private fun stopFeedVideoPlay() {
        trendFeedListFragment.stopPlayFeedVideo()
    }

    /**
     * Plays and logs only when the trend page is current; before the list is filled there is
     * nothing to play.
     */
    private fun startFeedVideoPlay() {
        if (feedFragmentList.size <= 0) {
            return
        }
        if (getCurrentIndex() == 0) {
            trendFeedListFragment.startPlayFeedVideo()
            trendFeedListFragment.reportViewFeedLogForStatic()
        }
    }

    /**
     * Delivered on the main thread because refreshNotifyCount changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConfigFeedPageNotifyUnreadCountEvent) {
        refreshNotifyCount(LocalStore.getNotifyCount())
    }

    /**
     * A zero or negative count hides the badge with INVISIBLE, keeping its layout space, while its
     * text is still updated.
     */
    private fun refreshNotifyCount(notifyCount: Int) {
        if (notifyCount > 0) {
            notifySubscriptTextView.visibility = View.VISIBLE
        } else {
            notifySubscriptTextView.visibility = View.INVISIBLE
        }
        notifySubscriptTextView.text = notifyCount.toString()
    }

    private fun clickNotifyCount() {
        refreshNotifyCount(0)
        notifySubscriptTextView.performClick()
    }

    private fun clickFeedTabScrollTopAndRefresh() {
        when (getCurrentIndex()) {
            0 -> {
                trendFeedListFragment.scrollTopAndRefresh()
            }
            1 -> {
                staggeredFeedFragment?.scrollTopAndRefresh()
            }
        }
    }

    private fun feedTabClickActionLog() {
        when (getCurrentIndex()) {
            0 -> {
                FeedLogAction.logNavFeedClick(ActionLog.ActionLogModule.Feed)
            }
            1 -> {
                FeedLogAction.logNavFeedClick(ActionLog.ActionLogModule.RecommendVideo)
            }
        }
    }

    /**
     * The new-feed flag is cleared only while the trend page shows. On page 1 it stays set, so the
     * unread dot on tab 0 can keep showing.
     */
    override fun bottomTabSelected() {
        if (LocalStore.getHasNewFeed() && getCurrentIndex() == 0) {
            LocalStore.setHasNewFeed(false)
        }
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.Feed)
        feedTabClickActionLog()
        startFeedVideoPlay()
    }

    override fun bottomTabUnselected() {
        stopFeedVideoPlay()
    }

    /**
     * Reselecting the bottom tab scrolls the current page to the top and refreshes it.
     */
    override fun bottomTabReselected() {
        if (LocalStore.getHasNewFeed() && getCurrentIndex() == 0) {
            LocalStore.setHasNewFeed(false)
        }
        clickFeedTabScrollTopAndRefresh()
    }

    /**
     * Entering the trend page resumes video, scrolls and refreshes when new posts are flagged, and
     * hides the tab 0 dot without clearing the flag.
     */
    private fun trendFeedFragmentIsActive() {
        trendFeedListFragment.startPlayFeedVideo()
        if (LocalStore.getHasNewFeed()) {
            trendFeedListFragment.scrollTopAndRefresh()
        }
        feedViewPagerTitleLayout.showUnreadView(0, false)
    }

    /**
     * Leaving the trend page stops its video, and the tab 0 dot then mirrors the new-feed flag.
     */
    private fun staggeredFeedFragmentIsActive() {
        trendFeedListFragment.stopPlayFeedVideo()
        feedViewPagerTitleLayout.showUnreadView(0, LocalStore.getHasNewFeed())
    }

    /**
     * Index 1 maps to RecommendFeed, and every other index, including the fallback 0, maps to
     * Feed.
     */
    override fun getCurrentAppStartOrEndPageName(): SensorPosition? {
        return if (getCurrentIndex() == 1) SensorPosition.RecommendFeed else SensorPosition.Feed
    }

    /**
     * Falls back to 0 when the pager view is null, for example before the view is created.
     */
    private fun getCurrentIndex(): Int {
        return contactViewPager?.currentItem ?: 0
    }

    /**
     * Returns no view when container is null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.appInflate(R.layout.fragment_feed_pager)
    }

    /**
     * Route names handled in handleUrlJumper; every entry reports pagerIndex 0, so each route
     * lands on the trend page.
     */
    enum class FeedPagerType : PagerAttributeInterface {
        Trend {
            override val pagerName get() = "Trend"

            override val pagerIndex get() = 0
        },
        Notify {
            override val pagerName get() = "Notify"

            override val pagerIndex get() = 0
        },
        WebPager {
            override val pagerName get() = "WebPager"

            override val pagerIndex get() = 0
        }
    }
}
