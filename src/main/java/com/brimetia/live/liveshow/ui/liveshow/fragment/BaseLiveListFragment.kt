/*
 * Shows live shows in a three-column grid, loads them page by page with a cursor, and reports
 * which items the user has seen and how far they scrolled. Subclasses supply the data source, the
 * click target and the logging sinks. onViewCreated sets up the grid and the load-more listener,
 * then asks for the first page with refresh. Each successful response stores nextCursorId, which
 * the load-more listener sends back for the next page. Scroll callbacks feed two kinds of logs:
 * item exposure, whose old first and last positions are shared by the scrolling, offset and
 * still-state paths, and a scrolled page count held in movingValue, which scrollToTop and
 * refreshData reset.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.actionlog.LiveListActionLogInterface
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.data.live.result.LiveShowListResult
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.liveshow.adapter.BaseLiveShowListAdapter
import com.brimetia.live.liveshow.view.ScrollToTopAndRefreshInterface
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.Collections
import kotlin.math.abs
import kotlinx.android.synthetic.main.fragment_nearby_live_list.view.*
import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dp2px
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.view.decoration.AlohaStyleDecoration
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

abstract class BaseLiveListFragment : BaseFragment(), LiveListActionLogInterface,
    ScrollToTopAndRefreshInterface {
    /**
     * The click handler finds the index again by itemId instead of using the holder position, so
     * openLiveShow gets the first list index with a matching itemId, or -1 when none is found.
     */
    val listAdapter by lazy {
        BaseLiveShowListAdapter().apply {
            viewHolderConfig.onItemClick {
                if (it is LiveShowModel) {
                    openLiveShow(it, getItemClickPosition(it))
                }
            }
        }
    }

    /**
     * Cursor from the latest successful response. When it is null or empty, load-more stops and
     * the footer is removed.
     */
    var cursorId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null container the safe call returns no view at all.
        return container?.appInflate(R.layout.fragment_nearby_live_list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gridLayoutManager =
            GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        // The footer model spans all three columns, so it sits alone on its own row, while each
        // live show takes one cell; for example, seven shows fill rows of 3, 3 and 1.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (listAdapter.modelList[position] is FooterViewModel) {
                    3
                } else {
                    1
                }
            }
        }
        requireView().liveShowRecyclerView.layoutManager = gridLayoutManager
        requireView().liveShowRecyclerView.addItemDecoration(
            AlohaStyleDecoration(
                Size.dpToPx(
                    10,
                    activity
                )
            )
        )
        requireView().liveShowRecyclerView.adapter = listAdapter
        requireView().liveShowRecyclerView.addOnScrollListener(loadMoreListener)
        // This listener passes each vertical delta to the exposure log, as a recycler scroll with
        // offset 0, and to the page counter.
        loadMoreListener.setScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollListItemDisplayActionLog(true, dy, 0)
                scrollPageCountActionLog(dy)
            }
        })
        // The first load uses a null cursor with refresh, so the list starts empty and gets a
        // fresh footer.
        getData(null, true)
    }

    private val loadMoreListener: LoadMoreListener by lazy {
        LoadMoreListener {
            // A next page is requested only while a non-empty cursor is held. getData clears the
            // loading flag on both success and error.
            cursorId?.takeIf { it.isNotEmpty() }?.let { getData(it) }
        }
    }

    /**
     * A null Observable from the subclass means nothing is subscribed. Results are handled on the
     * main thread because they change the adapter, and the subscription is registered through
     * addDisposable.
     */
    fun getData(cursor: String? = null, refresh: Boolean = false) {
        getLiveList(cursor, refresh)?.map(ResultDataHandler())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            Consumer {
                cursorId = it.nextCursorId
                // On refresh the old models are dropped and a footer model is added before this
                // page's items are passed to addModels.
                if (refresh) {
                    listAdapter.modelList.clear()
                    listAdapter.addModel(FooterViewModel())
                }
                // A null or empty next cursor marks the last page, so the footer is removed.
                if (cursorId.isNullOrEmpty()) {
                    listAdapter.removeFootView()
                }
                listAdapter.addModels(it.list)
                listAdapter.notifyDataSetChanged()
                loadMoreListener.setLoading(false)
            }, Consumer {
                ResultErrorHandler.handle(it)
                loadMoreListener.setLoading(false)
            })?.let {
                addDisposable(it)
            }
    }


    /**
     * Invisible fragments ignore the request. Otherwise the page-count accumulators are reset
     * before the jump, so later counting starts from zero.
     */
    override fun scrollToTop() {
        if (!isVisible) {
            return
        }
        initScrollPageLogParam()
        requireView().liveShowRecyclerView.scrollToPosition(0)
    }

    /**
     * Resets the page counter and reloads from the first page, replacing the list contents.
     */
    override fun refreshData() {
        if (!isVisible) {
            return
        }
        initScrollPageLogParam()
        getData(null, true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the fragment becomes the visible page, it returns to the top, which also resets the
        // page counter.
        if (isVisibleToUser && isVisible) {
            scrollToTop()
        }
    }

    /**
     * May return null, in which case getData does nothing.
     */
    abstract fun getLiveList(cursor: String?, refreshData: Boolean = false): Observable<Result<LiveShowListResult>>?

    abstract fun openLiveShow(model: LiveShowModel, position: Int)

    /**
     * 通过神策上报页面曝光
     *
     *
     */
    abstract fun reportAppViewScreenSensorsLog()


    abstract fun sendLiveHolderViewActionLog(
        liveShowId: String,
        position: Int,
        recommendId: String? = null
    )

    /**
     * 主播列表上翻页的行为统计
     *
     */
    abstract fun sendScrollPageCountActionLog(count: Int)


    /**
     * Bounds of the items last reported as seen. They are -1 until the first report and are shared
     * by the scroll, offset and still-state exposure paths.
     */
    private var oldFirstItemPosition = -1
    private var oldLastItemPosition = -1

    /**
     * Offset at the last offset-based report. It moves only once the change exceeds 50, so smaller
     * moves add up until they pass the threshold.
     */
    private var oldVerticalOffset = 0

    /**
     * 附近主播列表显示行为统计：通过正在上下滑动时的组件统计
     *
     * @param isRecyclerScroll
     * @param dy
     * @param verticalOffset
     */
    override fun scrollListItemDisplayActionLog(
        isRecyclerScroll: Boolean,
        dy: Int,
        verticalOffset: Int
    ) {
        if (requireView().liveShowRecyclerView == null) {
            return
        }
        // GridLayoutManager extends LinearLayoutManager, so the cast succeeds for the grid set up
        // in onViewCreated. Only completely visible items are considered.
        val linearLayoutManager =
            requireView().liveShowRecyclerView.layoutManager as? LinearLayoutManager ?: return
        var firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION) {
            return
        }
        if (isRecyclerScroll) {
            // 通过第一个item是否重复可以判断是否已经退出当前页面
            if (dy < -5 && firstVisibleItemPosition != oldFirstItemPosition) {
                oldFirstItemPosition = firstVisibleItemPosition
                sendLiveViewActionLog(firstVisibleItemPosition)
                sendLiveViewActionLog(firstVisibleItemPosition + 1)
                sendLiveViewActionLog(firstVisibleItemPosition + 2)
            }

            // When scrolling down, the last visible position and the two before it are reported;
            // for example, last 14 gives 12, 13 and 14.
            if (dy > 5 && lastVisibleItemPosition != oldLastItemPosition) {
                oldLastItemPosition = lastVisibleItemPosition
                sendLiveViewActionLog(lastVisibleItemPosition - 2)
                sendLiveViewActionLog(lastVisibleItemPosition - 1)
                sendLiveViewActionLog(lastVisibleItemPosition)
            }
        } else {
            // 偏移量变化超过50时，遍历新露出的位置上报
            if (abs(verticalOffset - oldVerticalOffset) > 50) {
                if (verticalOffset - oldVerticalOffset < 0) {
                    traversalPositionSendLiveViewLog(
                        oldLastItemPosition + 1,
                        lastVisibleItemPosition,
                        linearLayoutManager
                    )
                } else {
                    traversalPositionSendLiveViewLog(
                        firstVisibleItemPosition,
                        oldFirstItemPosition - 1,
                        linearLayoutManager
                    )
                }
                oldVerticalOffset = verticalOffset
            }
        }
    }

    private fun traversalPositionSendLiveViewLog(
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        linearLayoutManager: LinearLayoutManager
    ) {
        // An item counts as displayed only when its global visible rect lies strictly inside the
        // recycler's rect. After each hit, the old first and last positions become the minimum and
        // maximum of this pass's hits.
        val displayPositionList = arrayListOf<Int>()

        val recyclerViewRect = Rect()
        requireView().liveShowRecyclerView.getGlobalVisibleRect(recyclerViewRect)
        val realItemRect = Rect()

        var position = firstVisibleItemPosition
        while (position <= lastVisibleItemPosition) {
            val itemView = linearLayoutManager.findViewByPosition(position)
            itemView?.let {
                itemView.getGlobalVisibleRect(realItemRect)
                if (realItemRect.bottom < recyclerViewRect.bottom
                    && realItemRect.top > recyclerViewRect.top
                ) {
                    displayPositionList.add(position)
                    sendLiveViewActionLog(position)
                    oldFirstItemPosition = Collections.min(displayPositionList)
                    oldLastItemPosition = Collections.max(displayPositionList)
                }
            }
            if (position == lastVisibleItemPosition) {
                return
            }
            position++
        }
    }

    /**
     * 附近主播列表显示行为统计：通过静止时的组件统计
     *
     * @param recyclerViewTop
     */
    override fun stillListItemDisplayActionLog(recyclerViewTop: Int) {
        // The screen view is reported before any checks, so it is sent even when no item
        // qualifies.
        reportAppViewScreenSensorsLog()
        if (requireView().liveShowRecyclerView == null) {
            return
        }
        val linearLayoutManager =
            requireView().liveShowRecyclerView.layoutManager as? LinearLayoutManager ?: return
        val firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION) {
            return
        }
        val displayPositionList = arrayListOf<Int>()
        for (index in firstVisibleItemPosition..lastVisibleItemPosition) {
            val itemView = linearLayoutManager.findViewByPosition(index)
            // A missing view falls back to recyclerViewTop. That value fails the itemTop >
            // recyclerViewTop test, so such positions are skipped.
            val itemTop = itemView?.top ?: recyclerViewTop + 0
            val itemBottom = itemView?.bottom ?: recyclerViewTop + 0
            // An item must end above the screen height minus 48dp and start below recyclerViewTop
            // to be reported.
            if (itemBottom < activity.screenHeight() - activity.dp2px(
                    48
                ) && itemTop > recyclerViewTop
            ) {
                displayPositionList.add(index)
                sendLiveViewActionLog(index)
                oldFirstItemPosition = Collections.min(displayPositionList)
                oldLastItemPosition = Collections.max(displayPositionList)
            }
        }
    }

    /**
     * Running sum of dy since the last reset, and the page count at the last report.
     */
    private var movingValue = 0
    private var oldScrollPageCount = 0F

    override fun scrollPageCountActionLog(dy: Int) {
        movingValue += dy
        val agreementValue = movingValue * 10.toFloat()
        // The count is measured in tenths of the list height; for example, height 1000 and
        // movingValue 350 give 3.5.
        val pageCount = agreementValue / requireView().liveShowRecyclerView.height.toFloat()
        // A report is sent only after a change greater than 3. With 3.5 and an old value of 0,
        // "%.0f" formats 4, which is sent, and 3.5 becomes the new baseline.
        if (abs(pageCount - oldScrollPageCount) > 3) {
            val pageCountFormat = String.format("%.0f", pageCount)
            sendScrollPageCountActionLog(Integer.parseInt(pageCountFormat))
            oldScrollPageCount = pageCount
        }
    }


    private fun initScrollPageLogParam() {
        movingValue = 0
        oldScrollPageCount = 0F
    }

    private fun sendLiveViewActionLog(position: Int) {
        // Only the upper bound is checked. Footer and other non-show models are skipped.
        if (listAdapter.modelList.size > position) {
            val model = listAdapter.modelList[position]
            if (model is LiveShowModel) {
                sendLiveHolderViewActionLog(model.itemId, position)
            }
        }
    }

    private fun getItemClickPosition(model: LiveShowModel): Int {
        // Linear scan that returns the first index whose itemId matches, or -1.
        for ((index, liveShowModel) in listAdapter.modelList.withIndex()) {
            if (liveShowModel is LiveShowModel && liveShowModel.itemId == model.itemId) {
                return index
            }
        }
        return -1
    }
}
