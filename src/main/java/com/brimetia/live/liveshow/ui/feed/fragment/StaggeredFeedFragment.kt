/*
 * Shows a two-column staggered feed of recommended posts, paged by a server cursor, with
 * pull-to-refresh and an upload progress strip driven by PublishManager callbacks. loadFeedData
 * fills two parallel lists, the adapter's modelList and recommendContextList, and click handling
 * and view logging look up a post's recommend context at the same index. A null cursor loads the
 * first page and replaces everything, while the scroll listener requests later pages with
 * lastCursor and appends them. Scrolling also logs each newly visible post once, with
 * oldLastVisibleRange tracking those positions until the next first-page reload.
 */
package com.brimetia.live.liveshow.ui.feed.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.feed.FeedType
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailActivity
import com.brimetia.live.liveshow.ui.feed.adapter.StaggeredFeedAdapter
import com.brimetia.live.liveshow.ui.feed.publish.FeedPublishListener
import com.brimetia.live.liveshow.ui.feed.publish.PublishManager
import com.brimetia.live.liveshow.ui.feed.publish.PublishViewModel
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.view.decoration.StaggeredGridDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_staggered_feed.*

import kotlin.math.max
import kotlin.math.min

import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.listener.StaggeredLoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

class StaggeredFeedFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
        FeedPublishListener {

    private val staggeredFeedAdapter = StaggeredFeedAdapter().apply {
        viewHolderConfig.setItemClickListener {
            if (it is FeedModel) {
                val loggerModuleInfo = LoggerModuleInfo(ActionLog.ActionLogModule.FeedDetail,
                        ActionLog.ActionLogModule.PostRecommend, null)
                val sensorContext = FeedSensorContext(SensorPosition.FeedDetail, SensorPosition.RecommendFeed, SensorPosition.Unknown,
                        loggerModuleInfo, SensorScene.Recommend)
                // indexOf returns the first equal entry in modelList. The detail screen opens only
                // when recommendContextList has an entry at that index, so a click on a post with
                // no paired context does nothing.
                val index = modelList.indexOf(it)
                if (index >= 0 && recommendContextList.size > index) {
                    FeedDetailActivity.starter(this@StaggeredFeedFragment.context, it, false, sensorContext,
                            recommendContext = recommendContextList[index])
                }

            }
        }

        // Taps on the author area of a card open that author's profile, using the same index
        // pairing rule as the card click; the sensor context carries the post id and the author's
        // me value.
        viewHolderConfig.setChildClickListeners(mutableMapOf(Pair(R.id.staggeredFeedUserInfo,{ it: Any? ->
            if (it is FeedModel) {
                val loggerModuleInfo = LoggerModuleInfo(ActionLog.ActionLogModule.PostRecommend,
                        ActionLog.ActionLogModule.Unknown, null)
                val sensorContext = ProfileSensorContext(ViewProfilePrefer.RecommendFeedToProfile.value,
                        it.postId,it.user.me, SensorPosition.RecommendFeed, SensorPosition.Unknown,
                        loggerModuleInfo, SensorScene.Recommend)
                val index = modelList.indexOf(it)
                if (index >= 0 && recommendContextList.size > index) {
                    ProfileActivity.starter(this@StaggeredFeedFragment.context, it.user, sensorContext = sensorContext,
                            recommendContext = recommendContextList[index])
                }
            }
        })))
    }

    /**
     * This is the cursor returned with the last loaded page. When it is null or empty, the scroll
     * listener stops asking for more pages.
     */
    var lastCursor: String? = null

    /**
     * The listener is created on first use in initView, and it calls back only when lastCursor
     * still points to a further page.
     */
    private val loadMoreListener: StaggeredLoadMoreListener by lazy {
        StaggeredLoadMoreListener {
            if (!lastCursor.isNullOrEmpty()) {
                loadFeedData(lastCursor)
            }
        }
    }
    /**
     * Holds adapter positions already reported by viewRecommendFeedSensorLog. A first-page reload
     * clears it, so the new items at those positions are reported again.
     */
    private val oldLastVisibleRange = mutableListOf<Int>()
    private var moduleInfo: LoggerModuleInfo? = null
    /**
     * Kept index-aligned with the feeds that loadFeedData adds to the adapter; both lists are
     * cleared together and appended together.
     */
    val recommendContextList = mutableListOf<StaggeredRecommendContext>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_staggered_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initSwipeRefreshStyle()
    }

    override fun onDestroy() {
        // Unregisters the listener that initView added, so PublishManager no longer calls back
        // into a destroyed fragment.
        PublishManager.removeListener(this)
        super.onDestroy()
    }

    private fun initView() {
        PublishManager.addListener(this)
        staggeredFeedUploadLayout.onlyDisPlayProgressStyle(false)

        val recyclerView = staggeredFeedRecyclerView
        recyclerView.adapter = staggeredFeedAdapter
        // Uses two spans. viewRecommendFeedSensorLog sizes its position arrays to 2 to match, so
        // the span count and those arrays must change together.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(StaggeredGridDecoration(recyclerView.context.dpToPx(6)))
        //禁止item动画
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.addOnScrollListener(loadMoreListener)
        // Registered on the load-more listener rather than directly on the RecyclerView. View
        // logging therefore runs on every scroll callback.
        loadMoreListener.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                viewRecommendFeedSensorLog()
            }
        })
        moduleInfo = LoggerModuleInfo(ActionLog.ActionLogModule.PostRecommend, null, null)
    }

    private fun initSwipeRefreshStyle() {
        staggeredFeedRefreshLayout.setOnRefreshListener(this)
        // The spinner appears at the top and travels down to 70dp when pulled.
        staggeredFeedRefreshLayout.setProgressViewOffset(false, 0, context.dpToPx(70f))
        staggeredFeedRefreshLayout.setColorSchemeColors(0xFFFFC746.toInt())
    }

    override fun onRefresh() {
        // Set by hand because scrollTopAndRefresh calls this method directly, and a direct call
        // does not show the spinner; a pull gesture already sets it.
        staggeredFeedRefreshLayout?.isRefreshing = true
        loadFeedData()
    }

    fun scrollTopAndRefresh() {
        scrollToTopPosition()
        onRefresh()
    }

    private fun scrollToTopPosition() {
        // Posted so the expansion runs after pending layout. It is skipped if the fragment has
        // become hidden by then, and it expands the app bar without animation.
        staggeredFeedAppBarLayout?.post {
            if (!isVisible) {
                return@post
            }
            staggeredFeedAppBarLayout.setExpanded(true, false)
        }
        staggeredFeedRecyclerView?.scrollToPosition(0)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            val lastRefreshTime = LocalStoreSettings.staggeredFeedRefreshTime.get() ?: 0L
            // Integer minutes elapsed. For example, 570000 ms gives 9 and no refresh, while 600000
            // ms gives 10 and a refresh; with no stored time, the 0L default always forces a
            // refresh.
            val needRefresh = (System.currentTimeMillis() - lastRefreshTime) / 60000 >= 10
            if (staggeredFeedAdapter.modelListCount() <= 0 || needRefresh) {
                scrollTopAndRefresh()
            }
        }
    }

    fun loadFeedData(nextCursor: String? = null) {
        // A null nextCursor means the first page, which resets the list; any other value appends
        // the page after the current items.
        val disposable = networkStore.feedService.mixRecommendFeed(nextCursor)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.lastCursor = it.nextCursorId
                    loadMoreListener.setLoading(false)
                    staggeredFeedRefreshLayout.isRefreshing = false
                    // First page only: the old models and contexts are dropped, a fresh footer is
                    // added, and the refresh time used by setUserVisibleHint is stored.
                    if (nextCursor == null) {
                        staggeredFeedAdapter.modelList.clear()
                        recommendContextList.clear()
                        staggeredFeedAdapter.addModel(FooterViewModel())
                        LocalStoreSettings.staggeredFeedRefreshTime.set(System.currentTimeMillis())
                    }
                    // Captured before appending so the insert notification covers only the new
                    // items. For example, 21 models before and 10 kept feeds gives
                    // notifyItemRangeInserted(21, 10).
                    val itemCount = staggeredFeedAdapter.modelListCount()
                    it.list?.forEach {
                        // ShowCase feeds are skipped for both lists, which keeps each model paired
                        // with its recommend context.
                        if (it.feed.type != FeedType.ShowCase.value) {
                            staggeredFeedAdapter.addModel(it.feed)
                            recommendContextList.add(it.recommendContext)
                        }
                    }
                    // A page without a next cursor marks the footer as having no more items.
                    if (it.nextCursorId == null) {
                        staggeredFeedAdapter.footerViewModelOrNull?.hasMore = false
                    }
                    if (nextCursor == null) {
                        staggeredFeedAdapter.notifyDataSetChanged()
                        // Re-logging runs only if earlier positions had been reported; this lets
                        // the items now on screen be counted again after the reload.
                        if (oldLastVisibleRange.isNotEmpty()){
                            oldLastVisibleRange.clear()
                            viewRecommendFeedSensorLog()
                        }
                    } else {
                        staggeredFeedAdapter.notifyItemRangeInserted(itemCount, staggeredFeedAdapter.modelListCount() - itemCount)
                    }
                }, {
                    // The loading flag and spinner are reset before error handling, so a later
                    // scroll or pull can retry.
                    loadMoreListener.setLoading(false)
                    staggeredFeedRefreshLayout.isRefreshing = false
                    // the shared error handling still runs after the loading state is reset
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        addDisposable(disposable)

    }

    override fun publishSuccess(item: PublishViewModel) {
        staggeredFeedUploadLayout?.uploadSuccess(item)
    }

    override fun uploading(item: PublishViewModel) {
        staggeredFeedUploadLayout?.uploading(item)
        // On each uploading callback, the app bar is expanded and the list jumps to its first
        // item.
        scrollToTopPosition()
    }

    override fun uploadError(item: PublishViewModel) {
        staggeredFeedUploadLayout?.uploadError(item)
    }

    override fun uploadDelete(item: PublishViewModel) {
        staggeredFeedUploadLayout?.uploadDelete(item)
    }

    private fun viewRecommendFeedSensorLog() {
        val layoutManager = staggeredFeedRecyclerView.layoutManager as? StaggeredGridLayoutManager ?: return
        val firstVisibleItemPosition = IntArray(2)
        val lastVisibleItemPosition = IntArray(2)
        layoutManager.findFirstVisibleItemPositions(firstVisibleItemPosition)
        layoutManager.findLastVisibleItemPositions(lastVisibleItemPosition)
        // Merges the two spans into one range. For example, first positions [4, 5] and last
        // positions [9, 10] give 4..10.
        val firstPosition = min(firstVisibleItemPosition.first(), firstVisibleItemPosition.last())
        val lastPosition = max(lastVisibleItemPosition.first(), lastVisibleItemPosition.last())
        for (i in firstPosition..lastPosition) {
            if (!oldLastVisibleRange.contains(i)) {
                // Non-feed entries, such as the footer, and positions beyond the model list are
                // skipped without being recorded.
                val model = staggeredFeedAdapter.modelList.takeIf { it.size > i }?.get(i) as? FeedModel
                        ?: continue
                // A position is recorded as reported only when its recommend context exists, so an
                // unpaired post is checked again on the next scroll.
                if (recommendContextList.size > i) {
                    oldLastVisibleRange.add(i)
                    SensorsFeedLog.viewRecommendFeed(model.imageListCount, model.user.userId(),
                            model.postId, model.feedType, model.uniqueId, recommendContextList[i])
                }
            }
        }
    }

}
