/*
 * The Live tab builds a three-page pager with a title bar in onViewCreated. The start button asks
 * the server first and opens OpenLiveShowActivity only when the check succeeds. On each resume a
 * router link naming OpenLiveShow with a room id opens that room through
 * TransparentStartLiveShowActivity. Selecting the tab shows the live popup window, and reselecting
 * it scrolls the current page to the top and refreshes it, if the page supports that.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.liveShow.LiveShowStartEvent
import com.brimetia.live.liveshow.framework.url.model.PagerAttributeInterface
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.ui.liveshow.activity.OpenLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.TransparentStartLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.adapter.LiveLisaPagerAdapter
import com.brimetia.live.liveshow.ui.liveshow.wrapper.LivePopupWindowWrapper
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.main.fragment.BaseMainPageFragment
import com.brimetia.live.liveshow.view.ScrollToTopAndRefreshInterface
import com.brimetia.live.liveshow.view.widget.TitleStyle
import com.brimetia.live.liveshow.view.widget.ViewPagerTitleLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.util.UrlUtils

/**
 * The Live tab (tab 3 of MainActivity): the hot, newbie and nearby lists, the button that opens
 * the host's preparation screen, and the routes that open a given room in it.
 */
class LiveHomeFragment : BaseMainPageFragment() {

    /**
     * The pages a quavarix://Router/MainPager/LiveHome/... link can name. OpenLiveShow is followed
     * by the id of the room to open.
     */
    enum class LivePagerType(override val pagerName: String, override val pagerIndex: Int) : PagerAttributeInterface {
        /**
         * Both pages map to index 0 of this tab.
         */
        LiveHome("LiveHome", 0),
        OpenLiveShow("OpenLiveShow", 0)
    }

    companion object {
        /**
         * Opens MainActivity on its LiveHome tab with a path that appends path after the page
         * name, so the link reaches the router in onResume.
         */
        fun newIntentForUrlJumper(context: Context, type: LivePagerType, path: String? = null): Intent {
            return MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.LiveHome, UrlUtils.appendPath(type.pagerName, path))
        }
    }

    private var pagerAdapter: LiveLisaPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager>(R.id.liveViewPager)
        // Pages are child fragments, which ties their lifecycles to this fragment.
        pagerAdapter = LiveLisaPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        // A limit of 2 keeps all three pages alive while swiping between them.
        viewPager.offscreenPageLimit = 2
        val titles = listOf(getString(R.string.live_tab_top), getString(R.string.live_tab_newbie), getString(R.string.live_tab_nearby))
        // The titles are listed as hot, newbie and nearby, and the title bar starts on page 0.
        view.findViewById<ViewPagerTitleLayout>(R.id.liveViewPagerTitleLayout).initViewPagerTitleData(TitleStyle(titles), viewPager, 0)
        view.findViewById<View>(R.id.startLiveShowButton).onSingleClick { checkOpenLiveShow() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a link handed to the tab while it is already open is handled
        // the next time it returns to the front.
        handleUrlForJumper(listOf(
                RouterUrlModel(LivePagerType.OpenLiveShow) {
                    // The last path segment is the room id. A link ending in the page name itself
                    // has no id, so nothing is opened: ".../OpenLiveShow/abc" opens room "abc",
                    // and ".../OpenLiveShow" opens nothing.
                    getJumperUri()?.lastPathSegment?.takeIf { it != LivePagerType.OpenLiveShow.pagerName }?.let {
                        TransparentStartLiveShowActivity.starter(context, LiveShowStartEvent(it, null, null, null, null, false), "推送")
                    }
                    null
                },
                RouterUrlModel(LivePagerType.LiveHome) { null }))
    }

    override fun bottomTabSelected() {
        // Runs on every selection of the tab, not only the first.
        LivePopupWindowWrapper().show(activity)
    }

    override fun bottomTabReselected() {
        // Nothing happens before the view exists or after it is gone.
        val viewPager = view?.findViewById<ViewPager>(R.id.liveViewPager) ?: return
        (pagerAdapter?.getItem(viewPager.currentItem) as? ScrollToTopAndRefreshInterface)?.apply {
            scrollToTop()
            refreshData()
        }
    }

    /**
     * The server says whether this user may go live; a refusal comes back as an error and is
     * shown by the error handler.
     */
    private fun checkOpenLiveShow() {
        // OpenLiveShowActivity starts only on a successful answer.
        val disposable = networkStore.liveShowService.liveCheck()
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    OpenLiveShowActivity.starter(activity)
                }, {
                    ResultErrorHandler.handle(it, activity)
                })
        // The request is tied to this fragment and ends with it.
        addDisposable(disposable)
    }
}
