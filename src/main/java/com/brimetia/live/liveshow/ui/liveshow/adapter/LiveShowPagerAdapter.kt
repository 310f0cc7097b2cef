/*
 * Runs an endless pager of live shows: each page is a new LiveShowFragment, and setPrimaryItem
 * picks its model by comparing the new position with the previous one. Models move from a
 * recommendation cache into a watched history; backward swipes walk that history, and
 * newLiveshowModel takes the next cached model or rotates the history. After each switch, and when
 * a CountDownTimer ends, refreshRecomendLiveshow asks the datasource for new recommendations,
 * sending the watched ids and the returned data token.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import android.os.CountDownTimer
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.data.live.result.LiveShowNextListResult
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveShowFragment

/**
 * 视频直播 PagerAdapter
 */
class LiveShowPagerAdapter(val fm: FragmentManager,
                           val liveShowModel: LiveShowModel,
                           val changedListener: LiveshowFragmentChangedListener,
                           val datasource: LiveshowFragmentDataSource
) : FragmentPagerAdapter(fm) {

    /**
     * Starting mid-range leaves room to swipe both ways; only whether a position is lower or
     * higher than this matters.
     */
    private var mCurrentPosition: Int = Int.MAX_VALUE / 2
    private var mCurrentFragment: LiveShowFragment? = null

    val currentFragment: LiveShowFragment? get() = mCurrentFragment

    // 用户已观看过的主播列表
    private val watchedLiveshowModels = mutableListOf<LiveShowModel>()

    // 缓存待观看的主播列表
    private val cachedLiveshowModels: MutableList<LiveShowModel> by lazy {
        // The constructor's model is the only cached entry at first, so the first primary page
        // shows it.
        val list = mutableListOf<LiveShowModel>()
        list.add(liveShowModel)
        list
    }


    override fun getCount() = Int.MAX_VALUE

    override fun getItem(position: Int): Fragment {
        // The model is not set here; setPrimaryItem assigns it once the fragment becomes primary.
        return LiveShowFragment()
    }


    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        // Skips repeat calls for the same item, so a model is chosen once per page switch.
        if (currentFragment != item) {
            val fragment = item as? LiveShowFragment
            val currentLiveshowModelAlias: LiveShowModel?
            val isChanged: Boolean

            // The first call moves the seeded model from the cache into the history and always
            // reports a new show.
            if (mCurrentFragment == null) { // 第一次进入
                currentLiveshowModelAlias = cachedLiveshowModels.firstOrNull()
                currentLiveshowModelAlias?.let { cachedLiveshowModels.remove(currentLiveshowModelAlias) }
                currentLiveshowModelAlias?.let { watchedLiveshowModels.add(it) }
                isChanged = true
            } else {
                // Index of the current model in the history by itemId, the last match winning; 0
                // when there is no model or no match. With history [A,B,C] and current B this
                // gives 1.
                val currentLiveshowIndex = mCurrentFragment?.liveShowModel?.let { currentLiveshowModel ->
                    var index = 0
                    watchedLiveshowModels.forEachIndexed { i, liveshowModel ->
                        if (liveshowModel.itemId == currentLiveshowModel.itemId) {
                            index = i
                        }
                    }
                    index
                } ?: 0

                var tmp: Pair<LiveShowModel, Boolean>? = null

                // At index 0 there is no earlier entry, so a model is prepended through
                // newLiveshowModel(false).
                if (mCurrentPosition > position) { // 上滑 前一个主播
                    tmp = if (currentLiveshowIndex <= 0) {
                        newLiveshowModel(false)
                    } else {
                        Pair(watchedLiveshowModels[currentLiveshowIndex - 1], false)
                    }
                } else if (mCurrentPosition < position) { // 下滑 后一个主播
                    // With history [A,B,C] and index 2, 3 >= 3, so newLiveshowModel(true) appends
                    // one.
                    tmp = if (currentLiveshowIndex + 1 >= watchedLiveshowModels.size) {
                        newLiveshowModel(true)
                    } else {
                        Pair(watchedLiveshowModels[currentLiveshowIndex + 1], false)
                    }
                }
                currentLiveshowModelAlias = tmp?.first
                // isChanged is true only when the model came fresh from the cache.
                isChanged = tmp?.second ?: throw NullPointerException()

            }

            mCurrentPosition = position

            if (fragment != null) {
                // The model is set before the listener is told about the old and new fragment.
                fragment.liveShowModel = currentLiveshowModelAlias
                changedListener.currentFragementIsChanged(mCurrentFragment, fragment, isChanged)
            }
            mCurrentFragment = fragment

            //  刷新推荐数据
            refreshRecomendLiveshowAfterChangeLiveshow()
        }
        // The base call runs on every call, changed or not.
        super.setPrimaryItem(container, position, item)
    }

    /**
     * A cached model replaces any history entry with its itemId and is appended (forward) or
     * prepended (backward), returning true. With an empty cache the history rotates: forward moves
     * the first entry to the end, backward the last to the front, returning false.
     */
    fun newLiveshowModel(isForward: Boolean): Pair<LiveShowModel, Boolean> {
        val isNewLiveshow: Boolean
        var newModelAlias = cachedLiveshowModels.firstOrNull()
        newModelAlias?.let {
            cachedLiveshowModels.remove(it)
        }
        if (newModelAlias == null) {
            newModelAlias = if (isForward) watchedLiveshowModels.firstOrNull() else watchedLiveshowModels.lastOrNull()
            isNewLiveshow = false
            newModelAlias?.let { watchedLiveshowModels.remove(it) }
        } else {
            val itemId = newModelAlias.itemId
            // Keeping itemIds unique in the history keeps the index search in setPrimaryItem
            // unambiguous.
            watchedLiveshowModels.removeAll(watchedLiveshowModels.filter { it.itemId == itemId}.toMutableList())
            isNewLiveshow = true
        }
        newModelAlias?.let {
            if (isForward) {
                watchedLiveshowModels.add(it)
            } else {
                watchedLiveshowModels.add(0, it)
            }
        }
        return Pair(newModelAlias ?: throw NullPointerException(), isNewLiveshow)
    }

    // region 推荐数据更新
    var getNewLiveShowTimer: CountDownTimer? = null
    /**
     * Stops a second request while one is in flight.
     */
    private var recommendRefreshing = false
    /**
     * 0 until a timer is set and again after a failed request, which makes every page switch
     * refresh.
     */
    private var refreshTTL = 0L
    /**
     * Token returned by the datasource and sent back with the next request.
     */
    private var data: String? = null

    fun setUpRefreshRecomendLiveshowTimer(ttl: Long) {
        // Cancelling first keeps only one timer running.
        getNewLiveShowTimer?.cancel()
        refreshTTL = ttl
        // Refresh runs in onFinish, after ttl seconds, e.g. 30 gives 30,000 ms.
        getNewLiveShowTimer = object : CountDownTimer(ttl * 1000, 1000) {
            override fun onFinish() {
                refreshRecomendLiveshow()
            }

            override fun onTick(millisUntilFinished: Long) {

            }

        }
        getNewLiveShowTimer?.start()
    }

    fun refreshRecomendLiveshowAfterChangeLiveshow() {
        // For example a cache of 2 with one watched show refreshes at once.
        if ((cachedLiveshowModels.size < 3 && watchedLiveshowModels.size > 0) || refreshTTL == 0L) {
            refreshRecomendLiveshow()
        }
    }

    fun liveshowModelTotalCount() = cachedLiveshowModels.size + watchedLiveshowModels.size

    fun refreshRecomendLiveshow() {
        if (!recommendRefreshing) {
            // 这里需要上报已经浏览的直播间列表
            recommendRefreshing = true
            getNewLiveShowTimer?.cancel()
            // On success the cache is replaced, entries already watched are dropped, and the timer
            // restarts with the returned ttl.
            datasource.refreshRecommendNextLiveshowList(watchedLiveshowModels.map { it.itemId }, data, { it: LiveShowNextListResult ->
                cachedLiveshowModels.clear()
                cachedLiveshowModels.addAll(it.list)
                data = it.data
                val watchedIds = watchedLiveshowModels.map { item -> item.itemId }
                // 返回的直播间，才剔除 用户已观看过的直播间
                cachedLiveshowModels.removeAll(cachedLiveshowModels.filter { watchedIds.contains(it.itemId) })
                setUpRefreshRecomendLiveshowTimer(it.ttl)
                recommendRefreshing = false
            }, {
                recommendRefreshing = false
                // No timer is set after an error; the zero TTL makes the next page switch retry.
                refreshTTL = 0
            })
        }
    }
    // endregion
}
