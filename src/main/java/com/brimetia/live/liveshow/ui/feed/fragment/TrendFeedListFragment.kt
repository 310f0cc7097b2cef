/*
 * Drives a vertical post list from one of two sources. With no cached data source it loads
 * FeedService.feedList itself, refreshes on pull and listens to PublishManager. With a source from
 * ProfileFeedListCache it starts from that source's posts, cursor and position, and pages through
 * the source's generator. loadFeedData serves both: a null cursor replaces the list and a cursor
 * appends to it. FeedVideoPlayHelper reads the adapter's model list, and whenever scrolling
 * settles it picks what to play and which guides to show, and the visible posts are logged.
 */
package com.brimetia.live.liveshow.ui.feed.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.feed.CanScrollLinearLayoutManager
import com.brimetia.live.liveshow.ui.feed.FeedClickEventHelper
import com.brimetia.live.liveshow.ui.feed.FeedListPagerDataSource
import com.brimetia.live.liveshow.ui.feed.FeedType
import com.brimetia.live.liveshow.ui.feed.FeedVideoPlayHelper
import com.brimetia.live.liveshow.ui.feed.ProfileFeedListCache
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailActivity
import com.brimetia.live.liveshow.ui.feed.adapter.TrendFeedListAdapter
import com.brimetia.live.liveshow.ui.feed.layout.FeedUploadLinearLayout
import com.brimetia.live.liveshow.ui.feed.model.FeedShowCaseViewModel
import com.brimetia.live.liveshow.ui.feed.model.NoFeedCoverModel
import com.brimetia.live.liveshow.ui.feed.publish.FeedPublishListener
import com.brimetia.live.liveshow.ui.feed.publish.PublishManager
import com.brimetia.live.liveshow.ui.feed.publish.PublishViewModel
import com.brimetia.live.liveshow.ui.feed.viewholder.BaseFeedViewHolder
import com.brimetia.live.liveshow.ui.share.ShareManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * The Feed tab's list of posts (FeedService.feedList), newest first, pulled to refresh and paged
 * as it scrolls; the video nearest the upper part of the screen plays. Given a data source key
 * (FeedDetailListActivity), it shows that source's posts from its start position instead, paging
 * with the source's own request.
 */
class TrendFeedListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, FeedPublishListener {

    companion object {
        private const val DATA_SOURCE_KEY = "FeedListDataSourceKey"

        /**
         * The key is resolved lazily on first use in onViewCreated; if the cache has no entry by
         * then, the fragment behaves as the plain feed.
         */
        fun newInstance(dataSourceKey: String, sensorContext: FeedSensorContext) = TrendFeedListFragment().apply {
            arguments = Bundle().apply {
                putString(DATA_SOURCE_KEY, dataSourceKey)
                putSerializable(FeedSensorContext::class.java.name, sensorContext)
            }
        }
    }

    /**
     * Null when there is no key or no cached entry; null selects the plain feed path everywhere in
     * this class.
     */
    private val dataSource: FeedListPagerDataSource? by lazy {
        arguments?.getString(DATA_SOURCE_KEY)?.let { ProfileFeedListCache.feedCache[it] }
    }

    /**
     * Falls back to a context that places the list on the Feed page when the argument is missing
     * or is not a FeedSensorContext.
     */
    private val sensorContext: FeedSensorContext by lazy {
        arguments?.getSerializable(FeedSensorContext::class.java.name) as? FeedSensorContext
                ?: FeedSensorContext(SensorPosition.Feed, SensorPosition.Feed, null,
                        LoggerModuleInfo(ActionLog.ActionLogModule.Feed, null, null), null)
    }

    private val feedAdapter = TrendFeedListAdapter()
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var uploadLayout: FeedUploadLinearLayout? = null
    private var feedVideoPlayHelper: FeedVideoPlayHelper? = null
    /**
     * Cursor for the next page; null or empty means there are no more pages.
     */
    private var lastCursor: String? = null

    private val loadMoreListener: LoadMoreListener by lazy {
        LoadMoreListener {
            // With no cursor left the loading flag is cleared at once; otherwise it stays set
            // until loadFeedData's success or error clears it.
            if (!lastCursor.isNullOrEmpty()) loadFeedData(lastCursor) else loadMoreListener.setLoading(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_trend_feed_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.trendFeedRecyclerView)
        recyclerView = list
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.trendFeedRefreshLayout).also {
            it.setOnRefreshListener(this)
            // Pull to refresh works only for the plain feed, since a cached source has no way to
            // reload from its start.
            it.isEnabled = dataSource == null
        }
        uploadLayout = view.findViewById<FeedUploadLinearLayout>(R.id.trendFeedUploadLayout).also {
            it.onlyDisPlayProgressStyle(true)
        }
        feedAdapter.setSensorsInfo(sensorContext)
        configClickEvent(list)
        list.layoutManager = CanScrollLinearLayoutManager(list.context)
        list.adapter = feedAdapter
        list.addOnScrollListener(loadMoreListener)
        // The threshold is two fifths of the screen height, e.g. 800 px on a 2000 px tall screen;
        // the helper gets the adapter's own model list, so every change made to that list reaches
        // it.
        feedVideoPlayHelper = FeedVideoPlayHelper(list.context, list, feedAdapter.modelList, list.context.getScreenHeight() * 2 / 5)
        // Handed to the load-more listener, which the list already has; once scrolling stops,
        // playback and guides are checked and then the visible posts are logged.
        loadMoreListener.setScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    feedVideoPlayHelper?.checkVideoAutoPlay()
                    feedVideoPlayHelper?.checkFeedPraiseGuide()
                    feedVideoPlayHelper?.checkFeedZoomGuide()
                    reportViewFeedLogForStatic()
                }
            }
        })
        val source = dataSource
        if (source == null) {
            // Only the plain feed listens for publishing, and it loads its first page through the
            // same path a pull to refresh uses.
            PublishManager.addListener(this)
            scrollTopAndRefresh()
        } else {
            // A cached source is shown as it is: its posts, a footer that offers more only when
            // the source has a cursor, and a jump to its start position, with a negative position
            // clamped to 0.
            lastCursor = source.nextCursor
            feedAdapter.modelList.addAll(source.feedList)
            feedAdapter.modelList.add(FooterViewModel(!lastCursor.isNullOrEmpty()))
            feedAdapter.notifyDataSetChanged()
            list.scrollToPosition(Math.max(0, source.startPosition))
            // Posted so that playback starts after the list has laid out at the new position.
            list.post { startPlayFeedVideo() }
        }
    }

    override fun onDestroyView() {
        PublishManager.removeListener(this)
        // The playing video is stopped before the views go away.
        feedVideoPlayHelper?.stopPlayFeedVideo()
        super.onDestroyView()
    }

    private fun configClickEvent(list: RecyclerView) {
        // The helper supplies listeners keyed by view id; the entries below set those for comment,
        // play and share before the map is handed to the adapter.
        val clickHelper = FeedClickEventHelper(context, list, feedAdapter.modelList, true, sensorContext)
        val clickMap = clickHelper.getClickListenerMap()
        // Opens the detail screen with true, as the add-comment line in FeedCommentListLayout
        // does.
        clickMap[R.id.commentButton] = {
            if (it is FeedModel) FeedDetailActivity.starter(context, it, true, detailSensorContext())
        }
        clickMap[R.id.postVideoPlayButton] = {
            if (it is FeedModel) {
                // Stops whatever the helper is playing, then starts this post's video on its
                // holder; when no holder is laid out at that position, the cast yields null and
                // nothing starts.
                feedVideoPlayHelper?.stopPlayFeedVideo()
                (list.findViewHolderForLayoutPosition(feedAdapter.modelList.indexOf(it)) as? BaseFeedViewHolder)?.startPlayVideo()
            }
        }
        clickMap[R.id.feedShareButton] = {
            if (it is FeedModel) shareFeed(it)
        }
        feedAdapter.viewHolderConfig.setClickListenerMap(clickMap)
        // A tap on a whole item opens the detail only for showcase items, passing the wrapped
        // post.
        feedAdapter.viewHolderConfig.setItemClickListener {
            if (it is FeedShowCaseViewModel) FeedDetailActivity.starter(context, it.feedModel, false, detailSensorContext())
        }
    }

    /**
     * Builds the detail screen's context from its own position and module, followed by this list's
     * position and current module, and keeps the source and scene.
     */
    private fun detailSensorContext() = FeedSensorContext(SensorPosition.FeedDetail, sensorContext.position, sensorContext.source,
            LoggerModuleInfo(ActionLog.ActionLogModule.FeedDetail, sensorContext.module.currentModule, null), sensorContext.scene)

    /**
     * The share menu; deleting the post or hiding a sponsored one takes it out of this list.
     */
    private fun shareFeed(model: FeedModel) {
        // With no local user the id is null, and removing a tag then does nothing.
        val me = LocalStoreSettings.localUser.get() as UserModel?
        ShareManager.shareFeed(activity, me?.userId(), model, sensorContext.module, {
            removeMyTag(model, me?.userId())
        }, {
            call(networkStore.feedService.deletePost(model.postId)) { removeFeed(model) }
        }, {
            call(networkStore.feedService.hideSponsorPost(model.postId)) { removeFeed(model) }
        })
    }

    /**
     * Runs a request whose value is unused: on success it calls onSuccess on the main thread, and
     * errors go to ResultErrorHandler.
     */
    private fun <T> call(request: Observable<Result<T>>, onSuccess: () -> Unit) {
        addDisposable(request.map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess() }, { ResultErrorHandler.handle(it, startRequestContext) }))
    }

    private fun removeFeed(model: FeedModel) {
        // The post may already be gone, e.g. after a refresh replaced the list, so a missing index
        // changes nothing.
        val index = feedAdapter.modelList.indexOf(model)
        if (index >= 0) {
            feedAdapter.modelList.removeAt(index)
            feedAdapter.notifyItemRemoved(index)
        }
    }

    private fun removeMyTag(model: FeedModel, userId: String?) {
        userId ?: return
        call(networkStore.feedService.removeTag(model.postId, userId)) {
            // Drops this user's tags from every image of the post in place, then redraws that row.
            model.imageInfoList?.forEach { image -> image.userTags?.removeAll { tag -> tag.tagUserId == userId } }
            feedAdapter.notifyItemChanged(feedAdapter.modelList.indexOf(model))
            ToastUtils.showSuccess(context, R.string.remove_success)
        }
    }

    override fun onRefresh() {
        // A cached source cannot be reloaded, so this only stops the spinner.
        if (dataSource != null) {
            refreshLayout?.isRefreshing = false
            return
        }
        refreshLayout?.isRefreshing = true
        loadFeedData(null)
    }

    private fun loadFeedData(cursor: String?) {
        // The plain feed asks feedList; a cached source uses its own generator, which may be
        // absent.
        val request = if (dataSource == null) networkStore.feedService.feedList(cursor)
        else dataSource?.observableGenerator?.invoke(cursor)
        // Having no request is treated as the end: the loading flag is cleared and the footer
        // stops offering more.
        if (request == null) {
            loadMoreListener.setLoading(false)
            feedAdapter.footerViewModelOrNull?.setHasMore(false)
            return
        }
        val disposable = request.map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    refreshLayout?.isRefreshing = false
                    loadMoreListener.setLoading(false)
                    lastCursor = result.nextCursorId
                    // The count before this page is added, used for the append notification.
                    val start = feedAdapter.modelListCount()
                    // A null cursor means a fresh first page: the playing video stops, the list is
                    // emptied down to a new footer, and the new-feed flag in LocalStore is
                    // cleared.
                    if (cursor == null) {
                        feedVideoPlayHelper?.stopPlayFeedVideo()
                        feedAdapter.modelList.clear()
                        feedAdapter.modelList.add(FooterViewModel())
                        LocalStore.setHasNewFeed(false)
                    }
                    // Posts of the showcase type are wrapped, so the item click listener can tell
                    // them apart.
                    feedAdapter.addModels(result.list.map { if (it.type == FeedType.ShowCase.value) FeedShowCaseViewModel(it) else it })
                    // An empty first page gets a cover as tall as the list, or 0 tall when the
                    // list is gone.
                    if (cursor == null && result.list.isEmpty()) {
                        feedAdapter.addModel(NoFeedCoverModel(recyclerView?.height ?: 0))
                    }
                    feedAdapter.footerViewModelOrNull?.setHasMore(!lastCursor.isNullOrEmpty())
                    // A first page redraws everything and starts playback after layout; a later
                    // page notifies only the inserted range. E.g. 10 items before and 15 after
                    // notifies 5 items starting at 9.
                    if (cursor == null) {
                        feedAdapter.notifyDataSetChanged()
                        recyclerView?.post { startPlayFeedVideo() }
                    } else {
                        feedAdapter.notifyItemRangeInserted(start - 1, feedAdapter.modelListCount() - start)
                    }
                }, {
                    refreshLayout?.isRefreshing = false
                    loadMoreListener.setLoading(false)
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        addDisposable(disposable)
    }

    /**
     * Jumps to the top first, so the refreshed first page is seen from its start.
     */
    fun scrollTopAndRefresh() {
        recyclerView?.scrollToPosition(0)
        onRefresh()
    }

    fun startPlayFeedVideo() {
        // Does nothing while the fragment is not visible, so a hidden list does not start playing.
        if (isVisible) feedVideoPlayHelper?.startPlayFeedVideo()
    }

    fun stopPlayFeedVideo() {
        feedVideoPlayHelper?.stopPlayFeedVideo()
    }

    fun getCurrentFeedItem(): FeedModel? = feedVideoPlayHelper?.getCurrentFeedItem()

    fun getCurrentVisibleFeedList(): MutableList<FeedModel>? = feedVideoPlayHelper?.currentVisibleFeedList()

    /**
     * Logs the posts in view while the list stands still.
     */
    fun reportViewFeedLogForStatic() {
        getCurrentVisibleFeedList()?.forEach {
            // Each visible post is logged twice: to the action log under this list's module, and
            // to the sensors log with this list's position, source and scene.
            FeedLogAction.logView(sensorContext.module, it.postId, it.sponsor != null, it.isUnAlohaFeed, it.recommendId, it.video != null)
            SensorsFeedLog.viewFeed(it.user.userId(), it.postId, it.feedType, sensorContext.position, sensorContext.source,
                    it.uniqueId, it.hashtag?.name, it.imageListCount, null, sensorContext.scene)
        }
    }

    override fun uploading(item: PublishViewModel) {
        uploadLayout?.uploading(item)
        // Jumps to the top while a post is uploading.
        recyclerView?.scrollToPosition(0)
    }

    override fun uploadError(item: PublishViewModel) {
        uploadLayout?.uploadError(item)
    }

    override fun publishSuccess(item: PublishViewModel) {
        uploadLayout?.uploadSuccess(item)
        // A published post is shown by reloading the first page from the top.
        scrollTopAndRefresh()
    }

    override fun uploadDelete(item: PublishViewModel) {
        uploadLayout?.uploadDelete(item)
    }
}
