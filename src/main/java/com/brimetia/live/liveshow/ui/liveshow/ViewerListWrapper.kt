package com.brimetia.live.liveshow.ui.liveshow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.brimetia.live.liveshow.data.live.result.LiveSeatResult
import com.brimetia.live.liveshow.ui.liveshow.adapter.AudienceListAdapter
import com.brimetia.live.liveshow.ui.liveshow.fragment.BaseLiveShowFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler

/**
 * The row of viewers' seats in a live room: getData loads the seats of the fragment's show, and a
 * tap on a seat opens that viewer's mini profile. Requests still running end with the fragment.
 */
class ViewerListWrapper(private val fragment: BaseLiveShowFragment) : LifecycleObserver {

    private val adapter = AudienceListAdapter().apply {
        viewHolderConfig.onItemClick { seat ->
            (seat as? LiveSeatResult)?.user?.let { fragment.showMiniProfile(it) }
        }
    }

    private val disposables = CompositeDisposable()

    fun onCreate(lifecycle: Lifecycle) {
        fragment.initAudienceRecyclerView().adapter = adapter
        lifecycle.addObserver(this)
    }

    /**
     * Without a show nothing is asked; a new answer replaces the seats shown.
     */
    fun getData() {
        val liveShowId = fragment.liveShowModel?.itemId ?: return
        disposables.add(fragment.networkStore.liveShowService.liveSeat(liveShowId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    adapter.modelList.clear()
                    adapter.addModels(result.list)
                    adapter.notifyDataSetChanged()
                }, {
                    ResultErrorHandler.handle(it, fragment.startRequestContext)
                }))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        disposables.clear()
    }
}
