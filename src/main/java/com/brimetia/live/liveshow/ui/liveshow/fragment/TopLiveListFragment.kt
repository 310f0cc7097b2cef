/*
 * Shows a list of recommended live shows in a RecyclerView, puts two fetched items on each row,
 * pages through results with a server cursor, and logs clicks, item views and scroll depth.
 * onViewCreated attaches the adapter and loadMoreListener, then requests the first page.
 * getRecommendHomeData turns each page into LiveShowGroupModel rows and stores the next cursor,
 * which loadMoreListener later passes back in. Display logging relies on
 * oldFirstItemPosition/oldLastItemPosition to avoid repeats. Scroll-depth logging relies on
 * movingValue/oldScrollPageCount, which scrollToTop and refreshData reset before they act.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.actionlog.LiveListActionLogInterface
import com.brimetia.live.liveshow.data.live.model.LiveShowGroupModel
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveStarter
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveshowOpenSource
import com.brimetia.live.liveshow.ui.liveshow.adapter.LiveShowAdapter
import com.brimetia.live.liveshow.view.ScrollToTopAndRefreshInterface

import io.reactivex.android.schedulers.AndroidSchedulers

import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * Description: 热门page
 */
class TopLiveListFragment : BaseFragment(), LiveListActionLogInterface, ScrollToTopAndRefreshInterface {

    //用于上拉加载更多 刷新数据
    private var lastCursorId: String? = null
    /**
     * Fetches the next page only when a non-empty cursor is stored. A null or empty cursor means
     * the last page has been reached, and getRecommendHomeData then also turns off load-more on
     * the footer.
     */
    private val loadMoreListener by lazy {
        LoadMoreListener {
            if (!lastCursorId.isNullOrEmpty()) getRecommendHomeData(lastCursorId)
        }
    }

    /**
     * Built lazily, on first use in onViewCreated. The click lambdas declared below are therefore
     * already set when this block reads them; an eager initializer would read them as null. Keys 0
     * and 1 go to the first- and second-item handlers. contentInternal handles bare LiveShowModel
     * items, and their click is logged with no position.
     */
    private val liveShowAdapter by lazy {
        LiveShowAdapter().apply {
            viewHolderConfig.relatedHolderMap(
                mutableMapOf(
                    0 to firstLiveShowGroupClick,
                    1 to secondLiveShowGroupClick
                )
            )
            viewHolderConfig.contentInternal {
                if (it is LiveShowModel) {
                    LiveLogAction.instance.logLiveClick(
                        it.itemId,
                        ActionLog.ActionLogModule.RecommendLiveShow
                    )
                    LiveStarter.starterForViewer(
                        activity,
                        it,
                        LiveshowOpenSource.Recommend,
                        sensorType = "热门"
                    )
                }
            }
        }
    }

    /**
     * Handles a click on a row's first item. The logged position is the flat index, row*2, and
     * listIndex is 1-based. Example: row 3 gives position 6 and listIndex 7. If the row is not
     * found, position is -2 and listIndex is -1.
     */
    private val firstLiveShowGroupClick: (Any?) -> Unit = { any ->
        if (any is LiveShowGroupModel) {
            Log.d("TopLiveList", "firstLiveShowGroupClick")
            val position = getItemClickPosition(1, any)
            LiveLogAction.instance.logLiveClick(
                any.firstModel.itemId,
                ActionLog.ActionLogModule.RecommendLiveShow,
                position.toString(),
                any.firstModel.recommendId
            )
            LiveStarter.starterForViewer(
                activity,
                any.firstModel,
                LiveshowOpenSource.Recommend,
                sensorType = "热门",
                listIndex = position + 1
            )
        }
    }

    /**
     * A row's second item is null when a page has an odd number of items, so that case is skipped.
     * The position is row*2+1. Example: row 3 gives 7 and listIndex 8.
     */
    private val secondLiveShowGroupClick: (Any?) -> Unit = { any ->
        if (any is LiveShowGroupModel && any.secondModel != null) {
            Log.d("TopLiveList", "secondLiveShowGroupClick")
            val position = getItemClickPosition(2, any)
            LiveLogAction.instance.logLiveClick(
                any.secondModel.itemId,
                ActionLog.ActionLogModule.RecommendLiveShow,
                position.toString(),
                any.secondModel.recommendId
            )
            LiveStarter.starterForViewer(
                activity,
                any.secondModel,
                LiveshowOpenSource.Recommend,
                sensorType = "热门",
                listIndex = position + 1
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView).adapter = liveShowAdapter
        requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView).addOnScrollListener(loadMoreListener)
        // The display and scroll-depth logging listener is handed to loadMoreListener instead of
        // being added to the RecyclerView directly.
        loadMoreListener.setScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollListItemDisplayActionLog(true, dy, 0)
                scrollPageCountActionLog(dy)
            }
        })

        // A null cursor requests the first page. Because the cursor is null, the success path also
        // registers the one-shot listener that logs the rows visible after layout.
        getRecommendHomeData(null)

    }

    /**
     * Results are observed on the main thread because the adapter's list is changed in the
     * callback. The subscription is tracked with addDisposable. With refreshData set, the old rows
     * are cleared only once the request succeeds.
     */
    private fun getRecommendHomeData(cursor: String?, refreshData: Boolean = false) {
        val disposable = networkStore.liveShowService.recommendLive(cursor)
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->

                lastCursorId = data.nextCursorId
                if (refreshData) {
                    liveShowAdapter.modelList.clear()
                    liveShowAdapter.addModel(FooterViewModel())
                }
                // An empty or null next cursor marks the end of the list, so the footer stops
                // offering load-more.
                if (lastCursorId.isNullOrEmpty()) {
                    liveShowAdapter.footerViewModelOrNull?.setLoadMore(false)
                }
                // Takes items two at a time. Example: A,B,C,D,E becomes rows (A,B), (C,D),
                // (E,null). An empty list adds no rows.
                val models = data.list
                val iter = models.listIterator()
                while (iter.hasNext()) {
                    val groupModel = iter.next()
                    var livePhotoModel: LiveShowModel? = null
                    if (iter.hasNext()) {
                        livePhotoModel = iter.next()
                    }
                    liveShowAdapter.addModel(
                        LiveShowGroupModel(
                            groupModel,
                            livePhotoModel
                        )
                    )

                }
                // The visible rows are logged only on the first page or on a refresh, not when
                // appending a load-more page.
                if (refreshData || cursor == null) {
                    onLayoutChangeItemDisplayActionLog()
                }

                liveShowAdapter.notifyDataSetChanged()
                // This is reset on success and on failure.
                loadMoreListener.setLoading(false)
            }, {
                // The cursor is left unchanged, so the next load-more trigger asks for the same
                // page again. A failed refresh keeps the old list, because clearing happens only
                // on success.
                loadMoreListener.setLoading(false)
                ResultErrorHandler.handle(it, activity)
            })
        addDisposable(disposable)
    }

    /**
     * Does nothing while the fragment is not visible. The depth counters are reset so counting
     * starts again from the top.
     */
    override fun scrollToTop() {
        if (!isVisible) return
        initScrollPageLogParam()
        requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView)?.scrollToPosition(0)
    }

    /**
     * Passes a null cursor with refreshData set, so a successful response replaces every row.
     */
    override fun refreshData() {
        logLazy { "top live view isVisible:${isVisible}" }
        if (!isVisible) return
        initScrollPageLogParam()
        getRecommendHomeData(null, true)
    }

    /**
     * Runs only when the fragment becomes visible to the user and is currently shown. The layout
     * listener is registered first, so it can catch the layout that follows scrollToPosition(0).
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isVisible) {
            onLayoutChangeItemDisplayActionLog()
            scrollToTop()
        }
    }

    override fun liveListRefreshActionLog() {
        LiveLogAction.instance.logLiveListRefresh(ActionLog.ActionLogModule.RecommendLiveShow)
    }

    /**
     * The rows most recently logged at the top and bottom edges; -1 means none has been logged
     * yet.
     */
    private var oldFirstItemPosition = -1
    private var oldLastItemPosition = -1
    /**
     * Logs both items of one adapter row, using the same flat indices as clicks. Example: row 4
     * logs indices 8 and 9. Positions past the end, and models that are not LiveShowGroupModel,
     * such as the footer, are skipped.
     */
    private fun sendLiveHolderViewActionLog(position: Int) {
        if (liveShowAdapter.modelList.size > position) {
            val any = liveShowAdapter.modelList[position]
            if (any is LiveShowGroupModel) {
                LiveLogAction.instance.logLiveView(
                    any.firstModel.itemId,
                    ActionLog.ActionLogModule.RecommendLiveShow,
                    position * 2,
                    any.firstModel.recommendId
                )
                any.secondModel?.let { secondModel ->
                    LiveLogAction.instance.logLiveView(
                        secondModel.itemId,
                        ActionLog.ActionLogModule.RecommendLiveShow,
                        position * 2 + 1,
                        secondModel.recommendId
                    )
                }
            }
        }
    }

    /**
     * Only fully visible rows count. The layout manager returns -1 when no row is fully visible,
     * and nothing is logged then. verticalOffset is not read here.
     */
    override fun scrollListItemDisplayActionLog(
        isRecyclerScroll: Boolean,
        dy: Int,
        verticalOffset: Int
    ) {
        if (requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView) != null) {
            (requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView)
                .layoutManager as? LinearLayoutManager)?.let { linearLayoutManager ->
                val firstItemPosition =
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                val lastItemPosition =
                    linearLayoutManager.findLastCompletelyVisibleItemPosition()
                if (firstItemPosition == -1 || lastItemPosition == -1) return
                // During a drag, scrolling up (dy < -5) logs the new top row and scrolling down
                // (dy > 5) logs the new bottom row. A move of 5 pixels or less in either direction
                // logs nothing.
                if (isRecyclerScroll) {
                    if (dy < -5 && firstItemPosition != oldFirstItemPosition) {
                        oldFirstItemPosition = firstItemPosition
                        sendLiveHolderViewActionLog(firstItemPosition)
                    }
                    if (dy > 5 && lastItemPosition != oldLastItemPosition) {
                        oldLastItemPosition = lastItemPosition
                        sendLiveHolderViewActionLog(lastItemPosition)
                    }
                } else {
                    if (firstItemPosition != oldFirstItemPosition) {
                        oldFirstItemPosition = firstItemPosition
                        sendLiveHolderViewActionLog(firstItemPosition)
                    }
                    if (lastItemPosition != oldLastItemPosition) {
                        oldLastItemPosition = lastItemPosition
                        sendLiveHolderViewActionLog(lastItemPosition)
                    }
                }
            }
        }
    }

    private fun reportAppViewScreenSensorsLog() {
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.LiveRecommend)
    }

    /**
     * Also reports a screen view. Unlike scroll logging, it logs the top and bottom rows even if
     * they match the stored ones, then records them. Rows between the two edges are not logged.
     * The last row is skipped when it equals the first. recyclerViewTop is not read.
     */
    override fun stillListItemDisplayActionLog(recyclerViewTop: Int) {
        this.reportAppViewScreenSensorsLog()
        if (requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView) != null) {
            (requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView)
                .layoutManager as? LinearLayoutManager)?.let { linearLayoutManager ->
                val firstItemPosition =
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                val lastItemPosition =
                    linearLayoutManager.findLastCompletelyVisibleItemPosition()
                if (firstItemPosition == -1 || lastItemPosition == -1) return
                oldFirstItemPosition = firstItemPosition
                sendLiveHolderViewActionLog(firstItemPosition)
                if (firstItemPosition != lastItemPosition) {
                    oldLastItemPosition = lastItemPosition
                    sendLiveHolderViewActionLog(lastItemPosition)
                }
            }
        }
    }

    /**
     * Logs the visible rows once after the next layout pass, then removes itself. Any failure in
     * the removal is printed rather than thrown.
     */
    private fun onLayoutChangeItemDisplayActionLog() {
        requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                stillListItemDisplayActionLog(0)
                try {
                    requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView).removeOnLayoutChangeListener(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private var movingValue = 0
    private var oldScrollPageCount: Float = 0f
    /**
     * movingValue sums the signed dy, so scrolling back lowers it. r is the distance scrolled in
     * tenths of the list's height. Example: height 1000 and a total dy of 350 give r = 3.5. That
     * differs from 0 by more than 3, so "4" is logged and 3.5 is stored; the next log comes past
     * 6.5 or below 0.5.
     */
    override fun scrollPageCountActionLog(dy: Int) {
        // r = ( Σy / h )*10
        movingValue += dy
        val r = (movingValue * 10).toFloat() / requireView().findViewById<RecyclerView>(R.id.liveShowRecyclerView).height
        if (Math.abs(r - oldScrollPageCount) > 3) {
            val scrollPageCount = String.format("%.0f", r)
            LiveLogAction.instance.logListScroll(
                scrollPageCount.toInt(),
                ActionLog.ActionLogModule.RecommendLiveShow
            )
            oldScrollPageCount = r
        }
    }

    private fun initScrollPageLogParam() {
        movingValue = 0
        oldScrollPageCount = 0f
    }

    /**
     * Linear search for the first row whose first or second item id matches. If ids repeat, the
     * earliest row wins. Any clickColumns other than 1 is treated as the second column. When no
     * row matches, the result is -2 for column 1 and -1 otherwise.
     */
    private fun getItemClickPosition(clickColumns: Int, data: LiveShowGroupModel): Int {
        var position = -1
        if (clickColumns == 1) {
            for ((index, any) in liveShowAdapter.modelList.withIndex()) {
                if (any is LiveShowGroupModel) {
                    if (any.firstModel.itemId == data.firstModel.itemId) {
                        position = index
                        break
                    }
                }
            }
            return position * 2
        } else {
            for ((index, any) in liveShowAdapter.modelList.withIndex()) {
                if (any is LiveShowGroupModel) {
                    if (any.secondModel?.itemId == data.secondModel?.itemId) {
                        position = index
                        break
                    }
                }
            }
            return position * 2 + 1
        }
    }
}
