/*
 * Shows a paged grid of feed posts and leaves two things to subclasses: the request that fetches a
 * page, and what a tap on a post does. onCreate sets up a three-column grid, the scroll listener
 * and the adapter, then requests the first page with a null cursor. Each successful response
 * stores its nextCursorId in lastCursor and appends its posts to both feedList and the adapter.
 * The scroll listener asks for the next page only while that cursor is non-empty. feedList keeps
 * the loaded posts in order, so subclasses can look up where a tapped post sits.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.adapter.PraisedFeedAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_praised_feed.*

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.dp2px
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.view.decoration.AlohaStyleDecoration
import quavarix.android.framework.view.listener.LoadMoreListener

/**
 * 喜欢，浏览历史
 */
abstract class FeedHistoryActivity : BaseActivity() {

    /**
     * A tap calls startFeedPager only when the clicked item is a FeedModel; clicks on any other
     * item type are ignored.
     */
    private val praisedFeedAdapter = PraisedFeedAdapter().apply {
        viewHolderConfig.setOnItemClickListener {
            if (it is FeedModel) {
                startFeedPager(it)
            }
        }
    }

    /**
     * Grows in step with the adapter's posts, in load order, and is never cleared here.
     */
    val feedList: MutableList<FeedModel> = ArrayList()

    /**
     * Cursor from the most recent successful response: null before the first load, and null or
     * empty once no pages remain.
     */
    var lastCursor: String? = null

    /**
     * Lazy because the lambda calls back into handleFeedData; a null or empty lastCursor makes a
     * scroll trigger do nothing.
     */
    val loadMoreListener: LoadMoreListener by lazy {
        LoadMoreListener {
            lastCursor?.takeIf { it.isNotEmpty() }?.let {
                handleFeedData(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_praised_feed)
        feedRecyclerView.layoutManager = GridLayoutManager(this, 3)
        feedRecyclerView.addItemDecoration(AlohaStyleDecoration(dp2px(15)))
        feedRecyclerView.addOnScrollListener(loadMoreListener)
        feedRecyclerView.adapter = praisedFeedAdapter

        feedHistoryTitleBarLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }

        // A null cursor asks for the first page.
        handleFeedData()
    }

    internal fun handleFeedData(cursor: String? = null) {
        loadFeedData(cursor)
                .map(ResultDataHandler<ListResult<FeedModel>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    progressView.visibility = View.INVISIBLE
                    // Example: nextCursorId "" stores "" here, removes the footer, and stops later
                    // scroll loads.
                    lastCursor = it.nextCursorId
                    if (it.nextCursorId.isNullOrEmpty()) {
                        praisedFeedAdapter.removeFootView()
                    }

                    // A null list appends nothing, but the adapter is still refreshed and loading
                    // is still reset.
                    it.list?.let {
                        feedList.addAll(it)
                        praisedFeedAdapter.addModels(it)
                    }
                    praisedFeedAdapter.notifyDataSetChanged()
                    // Called in both the success and error paths so the listener can fire again.
                    loadMoreListener.setLoading(false)
                }, Consumer {
                    progressView.visibility = View.INVISIBLE
                    loadMoreListener.setLoading(false)
                    ResultErrorHandler.handle(it)
                })
                ?.let { addDisposable(it) }
    }

    /**
     * The default null also applies when the method is called through an override.
     */
    abstract fun loadFeedData(lastCursor: String? = null): Observable<Result<ListResult<FeedModel>>>

    abstract fun startFeedPager(model: FeedModel)
}
