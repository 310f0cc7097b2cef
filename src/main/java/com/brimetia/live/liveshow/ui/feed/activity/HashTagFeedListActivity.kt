/*
 * Shows a hashtag's posts in a grid and pages them in by cursor. onCreate sets up the title bar,
 * the grid and a footer, then loadFeedData(null) fetches the first page. The scroll listener calls
 * loadFeedData with the last cursor for each later page. Each page goes both into the adapter and
 * into feedList, which holds only the posts. That lets openFeedStream hand the loaded posts, the
 * tapped post's index and the cursor to a FeedListPagerDataSource for the stream screen.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.FeedListPagerDataSource
import com.brimetia.live.liveshow.ui.feed.adapter.HashTagFeedListAdapter
import com.brimetia.live.liveshow.view.decoration.MutableColumnDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * A hashtag's page: its picture and summary on top, then its posts in three columns, the first ten
 * ranked. A post opens the stream of the hashtag's posts at that post.
 */
class HashTagFeedListActivity : BaseActivity() {

    companion object {
        private const val HASHTAG_ID = "HashTagId"

        /**
         * Does nothing when context is null; the sensor context travels as an extra keyed by its
         * class name.
         */
        fun starter(context: Context?, hashtagId: String, sensorContext: FeedSensorContext) {
            context ?: return
            context.startActivity(Intent(context, HashTagFeedListActivity::class.java)
                    .putExtra(HASHTAG_ID, hashtagId)
                    .putExtra(FeedSensorContext::class.java.name, sensorContext))
            overridePendingTransition(context)
        }
    }

    /**
     * Falls back to an empty id when the extra is missing; the title is replaced by the hashtag's
     * name if the first page brings one.
     */
    private val hashtagId by lazy { intent.getStringExtra(HASHTAG_ID) ?: "" }
    private val feedAdapter = HashTagFeedListAdapter()
    /**
     * Only the loaded posts, in order, without the header and footer the adapter's list also
     * holds; openFeedStream looks up indexes in this list, not in the adapter's.
     */
    private val feedList = mutableListOf<FeedModel>()
    /**
     * Cursor for the next page; while it is null or empty the load-more listener requests nothing.
     */
    private var lastCursor: String? = null
    private val loadMoreListener: LoadMoreListener by lazy {
        LoadMoreListener { if (!lastCursor.isNullOrEmpty()) loadFeedData(lastCursor) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hashtag_feed_list)
        findViewById<TitleBarLayout>(R.id.hashTagTitleBarLayout).apply {
            setTitle("#$hashtagId")
            setLeftOptionEvent { finish() }
        }
        // Only posts react to a tap; the header and footer rows are ignored.
        feedAdapter.viewHolderConfig.setItemClickListener { if (it is FeedModel) openFeedStream(it) }
        // The footer goes in before any data so that footerViewModelOrNull finds it when each page
        // reports whether more exist.
        feedAdapter.modelList.add(FooterViewModel())
        findViewById<RecyclerView>(R.id.hashTagFeedRecyclerView).apply {
            // The adapter decides both the number of columns and how many columns each position
            // spans.
            layoutManager = GridLayoutManager(context, feedAdapter.spanCount()).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) = feedAdapter.getSpanSize(position)
                }
            }
            // Spacing between columns is 15 dp, converted to pixels for this screen.
            addItemDecoration(MutableColumnDecoration(feedAdapter, context.dpToPx(15)))
            adapter = feedAdapter
            addOnScrollListener(loadMoreListener)
        }
        // First page, requested without a cursor.
        loadFeedData(null)
    }

    private fun loadFeedData(cursor: String?) {
        val disposable = networkStore.feedService.feedHashtag(hashtagId, cursor)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    loadMoreListener.setLoading(false)
                    lastCursor = result.nextCursorId
                    // Only the first page adds the header: the first post's hashtag goes to the
                    // top of the list and its name replaces the id in the title. An empty first
                    // page, or a first post with no hashtag, leaves both unchanged.
                    if (cursor == null) {
                        result.list.firstOrNull()?.hashtag?.let {
                            feedAdapter.modelList.add(0, it)
                            findViewById<TitleBarLayout>(R.id.hashTagTitleBarLayout).setTitle("#${it.name}")
                        }
                    }
                    // feedList grows page by page alongside the adapter, so the stream screen gets
                    // every post loaded so far.
                    feedList.addAll(result.list)
                    feedAdapter.addModels(result.list)
                    // An empty or null next cursor turns the footer's more indicator off.
                    feedAdapter.footerViewModelOrNull?.setHasMore(!lastCursor.isNullOrEmpty())
                    feedAdapter.notifyDataSetChanged()
                }, {
                    loadMoreListener.setLoading(false)
                    // On failure the loading flag is released and the footer stops offering more.
                    feedAdapter.footerViewModelOrNull?.setHasMore(false)
                    ResultErrorHandler.handle(it, this)
                })
        addDisposable(disposable)
    }

    private fun openFeedStream(model: FeedModel) {
        // The stream starts at the tapped post's index in feedList, continues from the same cursor
        // and asks the same hashtag endpoint for further pages.
        val dataSource = FeedListPagerDataSource(feedList, feedList.indexOf(model), lastCursor) {
            networkStore.feedService.feedHashtag(hashtagId, it)
        }
        val moduleInfo = LoggerModuleInfo(ActionLog.ActionLogModule.PostStream, ActionLog.ActionLogModule.Hashtag, null)
        val sensorContext = FeedSensorContext(SensorPosition.PostStream, SensorPosition.Hashtag, SensorPosition.Unknown, moduleInfo, SensorScene.Hashtag)
        // The stream's title uses the post's hashtag name, or the id when the post has no hashtag.
        FeedDetailListActivity.starter(this, dataSource, "#${model.hashtag?.name ?: hashtagId}", sensorContext)
        FeedLogAction.logClickToStream(ActionLog.ActionLogModule.Hashtag, model.postId, model.user.userId(), hashtagId)
    }
}
