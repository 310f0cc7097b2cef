/*
 * Hosts two child pages inside one main-page tab, a match page and a nearby page, and swaps them
 * through child fragment transactions that hide whichever is present and then add or show the
 * target. The tabType field records the active page and drives the status bar style, screen-view
 * and screenshot logging, sharing, and what a bottom-tab reselect does. The checked flags of the
 * two tab buttons are a second record of the active page: the click handlers return early on an
 * already checked tab, and the filter icon picks its image from them. Resume, hidden changes and
 * router URLs refresh the filter icon, report views and may switch tabs.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentTransaction
import com.brimetia.live.liveshow.framework.url.model.PagerAttributeInterface
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsScreenShotLog
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.main.fragment.BaseMainPageFragment
import com.brimetia.live.liveshow.ui.screenshootshare.ScreenShotShareManager
import com.brimetia.live.liveshow.ui.search.SearchActivity
import com.brimetia.live.liveshow.ui.setting.activity.MatchFilterActivity
import com.brimetia.live.liveshow.util.AlohaAlertDialogUtil
import com.brimetia.live.liveshow.view.widget.BottomLineTextView
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.MatchLogAction
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.LocationUtils
import quavarix.android.framework.util.setStatusBar
import quavarix.android.framework.util.setViewPaddingStatusBar
import quavarix.android.framework.util.withAlpha
import com.brimetia.live.liveshow.R

class MatchContainerFragment : BaseMainPageFragment() {

    /**
     * Each constant supplies a fixed pager index and name; the name is what newIntentForUrlJumper
     * passes on, and handleUrlJumper pairs each constant with the action that opens its page.
     */
    enum class MatchTabType : PagerAttributeInterface {

        Match {
            override val pagerIndex: Int get() {
                return 0
            }

            override val pagerName: String get() {
                return "Match"
            }
        },

        Near {
            override val pagerIndex: Int get() {
                return 1
            }

            override val pagerName: String get() {
                return "Near"
            }
        }
    }

    /**
     * Both child fragments are created once per container and reused; their class simple names
     * double as fragment-manager tags, which the add-or-show checks in showMatchFragment and
     * showNearbyMatchView look up.
     */
    private var matchFragment = MatchFragment()
    private var nearbyFragment = NearByFragment()
    /**
     * Starts at Match to agree with initView, which places the match fragment and checks the match
     * tab button.
     */
    private var tabType = MatchTabType.Match
    /**
     * Time of the last forced return to the match page, first set when the container is
     * constructed; checkDateLife compares against it.
     */
    private var refreshTime: Long = System.currentTimeMillis()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.appInflate(R.layout.fragment_match_container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeStatusBar()
        // Applies status bar padding to the title bar only while attached to an activity and when
        // the layout is found.
        activity?.let {
            (requireView().findViewById(R.id.titleBarLayout) as RelativeLayout?)?.let { it1 -> it.setViewPaddingStatusBar(it1) }
        }
        // Both steps read views through requireView, so they must run here, after the view exists;
        // initView also sets the checked flags that changeMatchFilterState reads.
        initView()
        bindEvent()
    }

    override fun onResume() {
        super.onResume()
        // Runs before handleUrlJumper, so a router-driven tab switch redraws the icon again
        // afterwards through the show methods.
        changeMatchFilterState()
        reportMatchPageAppViewScreen(isHidden)
        handleUrlJumper()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        reportMatchPageAppViewScreen(hidden)
        // On show, the icon is refreshed and nearby data reloaded when that tab is checked; on
        // hide, the nearby view count is reported only if that page is visible.
        if (!hidden) {
            changeMatchFilterState()
            checkRefreshNearbyUserData()
        } else if (nearbyFragment.isVisible) {
            reportViewUserCount()
        }
        checkDateLife()
    }

    private fun reportViewUserCount() {
        nearbyFragment.reportViewUserCount()
    }

    /**
     * report match page app view screen
     * */
    private fun reportMatchPageAppViewScreen(hidden: Boolean) {
        // Only the match page is reported here; the nearby page gets no screen-view event from
        // this method.
        if (!hidden && tabType == MatchTabType.Match) {
            SensorsAppViewScreenLog.appViewScreen(SensorPosition.Match)
        }
    }

    private fun checkDateLife() {
        // The limit is 5 * 60 * 1000 = 300000 ms. For example, a hide or show six minutes after
        // refreshTime resets the timestamp and forces the match page back, even if the nearby tab
        // was active, which also sets tabType to Match.
        if (System.currentTimeMillis() - refreshTime > 5 * 60 * 1000) {
            refreshTime = System.currentTimeMillis()
            showMatchFragment()
        }
    }

    /**
     * init view
     * */
    fun initView() {
        val transaction = childFragmentManager.beginTransaction()
        // Uses replace with the class-name tag so later findFragmentByTag calls see the match
        // fragment as already present and only show it.
        transaction.replace(R.id.matchContainerFragmentContainerLayout, matchFragment, matchFragment.javaClass.simpleName)
            .commitAllowingStateLoss()
        requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).isChecked = true
        requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).isChecked = false
        changeMatchFilterState()
    }

    /**
     * ask for the location permission
     * */
    private fun showLocationPermissionPrompt() {
        // Throws if the fragment is no longer attached, since activity is force-unwrapped.
        AlohaAlertDialogUtil.openPermissionRequestDialog(activity!!, R.string.authorize_aloha_permission_match, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun clickToShowMatchFragment() {
        // Reports the nearby count before leaving that tab; this runs even when the match button
        // turns out to be already checked below.
        if (tabType == MatchTabType.Near) {
            reportViewUserCount()
        }
        // Returning early keeps repeated clicks or router calls from rebuilding the transaction or
        // logging again.
        if (requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).isChecked) {
            return
        }
        showMatchFragment()
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.Match)
    }

    /**
     * click near bt
     * */

    private fun clickToShowNearbyFragment() {
        if (requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).isChecked) {
            return
        }
        // When permission is denied only the prompt appears; the tab, buttons and tabType stay as
        // they were.
        if (LocationUtils.isPermissionDenied(activity)) {
            //open dialog
            showLocationPermissionPrompt()
        } else {
            LocationUtils.requestLocation(activity)
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Match, "身边")
            showNearbyMatchView()
            // tabType still holds the previous tab here, so the near click is logged only when
            // coming from Match, not on a router call while already on Near.
            if (tabType == MatchTabType.Match) {
                MatchLogAction.logNearClick()
            }
            tabType = MatchTabType.Near
            // Called after tabType changes so the status bar matches the nearby page;
            // showNearbyMatchView does not set tabType itself.
            changeStatusBar()
        }
    }

    /**
     * bind event
     * */
    fun bindEvent() {
        requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).onSingleClick {
            clickToShowMatchFragment()
        }
        requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).onSingleClick {
            clickToShowNearbyFragment()
        }
        requireView().findViewById<ImageView>(R.id.searchImageView).onSingleClick {
            SearchActivity.starter(activity)
        }
    }

    /**
     * set fragment hide
     * */
    private fun setFragmentHide(transaction: FragmentTransaction) {
        // Only fragments already registered under their tag are hidden, so a page never added is
        // not put into the transaction.
        if (childFragmentManager.findFragmentByTag(matchFragment.javaClass.simpleName) != null) {
            transaction.hide(matchFragment)
        }
        if (childFragmentManager.findFragmentByTag(nearbyFragment.javaClass.simpleName) != null) {
            transaction.hide(nearbyFragment)
        }
    }

    /**
     * change status bar
     * */
    private fun changeStatusBar() {
        if (tabType == MatchTabType.Near) {
            activity?.setStatusBar(true)
        } else {
            activity?.setStatusBar()
        }
    }

    /**
     * show match fragment
     * */
    private fun showMatchFragment() {
        // The unchecked color is the checked color at 0.3 alpha; the nearby path uses white in the
        // same way.
        val uncheckedColor = withAlpha(0xff404040.toInt(), 0.3f)
        requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).checkedColor = 0xff404040.toInt()
        requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).uncheckedColor = uncheckedColor
        requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).checkedColor = 0xff404040.toInt()
        requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).uncheckedColor = uncheckedColor
        requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).isChecked = true
        requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).isChecked = false
        requireView().findViewById<ImageView>(R.id.searchImageView).setImageResource(R.mipmap.search_icon_black)
        // Runs after the checked flags change so the filter icon follows the new tab.
        changeMatchFilterState()
        val transaction = childFragmentManager.beginTransaction()
        matchFragment.onResume()
        setFragmentHide(transaction)
        // Adds the fragment on first display, otherwise shows the existing instance; state loss is
        // allowed, so this may run after the host state is saved.
        if (childFragmentManager.findFragmentByTag(matchFragment.javaClass.simpleName) == null && !matchFragment.isAdded) {
            transaction.add(R.id.matchContainerFragmentContainerLayout, matchFragment, matchFragment.javaClass.simpleName)
                .commitAllowingStateLoss()
        } else {
            transaction.show(matchFragment).commitAllowingStateLoss()
        }
        // Setting tabType here also covers the forced switch from checkDateLife.
        tabType = MatchTabType.Match
        changeStatusBar()
    }

    /**
     * show near by view
     * */
    private fun showNearbyMatchView() {
        val uncheckedColor = withAlpha(Color.WHITE, 0.3f)
        requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).checkedColor = Color.WHITE
        requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).uncheckedColor = uncheckedColor
        requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).checkedColor = Color.WHITE
        requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).uncheckedColor = uncheckedColor
        requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout).isChecked = false
        requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout).isChecked = true
        requireView().findViewById<ImageView>(R.id.searchImageView).setImageResource(R.mipmap.search_icon_white)
        changeMatchFilterState()
        // Unlike the match path this uses commit(), which throws if the host state has already
        // been saved.
        val transaction = childFragmentManager.beginTransaction()
        setFragmentHide(transaction)
        if (childFragmentManager.findFragmentByTag(nearbyFragment.javaClass.simpleName) == null && !nearbyFragment.isAdded) {
            transaction.add(R.id.matchContainerFragmentContainerLayout, nearbyFragment, nearbyFragment.javaClass.simpleName)
                .commit()
        } else {
            transaction.show(nearbyFragment).commit()
        }
    }

    /**
     * check refresh nearby user data
     * */
    private fun checkRefreshNearbyUserData() {
        val aroundTabLayout = requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout)
        // Nearby data reloads only when the nearby tab is the checked one.
        if (aroundTabLayout != null && aroundTabLayout.isChecked) {
            nearbyFragment.refreshNearbyData()
        }
    }

    /**
     * change match filter state
     * */
    private fun changeMatchFilterState() {
        val matchTabLayout = requireView().findViewById<BottomLineTextView>(R.id.matchTabLayout)
        val aroundTabLayout = requireView().findViewById<BottomLineTextView>(R.id.aroundTabLayout)
        val matchChecked = matchTabLayout.isChecked
        // Gray stays when neither tab is checked. With the match tab checked, a true
        // filterSettingChange gives yellow, else gray; with the nearby tab, yellow, else white. A
        // missing constants result counts as unchanged.
        var matchImageResId: Int = R.mipmap.match_icon_gray
        if (matchChecked) {

            matchImageResId = if (LocalStoreSettings.getConstantsResult().get()?.filterSettingChange == true) {
                R.mipmap.match_icon_yellow
            } else {
                R.mipmap.match_icon_gray
            }
        } else if (aroundTabLayout.isChecked) {
            matchImageResId = if (LocalStoreSettings.getConstantsResult().get()?.filterSettingChange == true) {
                R.mipmap.match_icon_yellow
            } else {
                R.mipmap.match_icon_white
            }
        }
        requireView().findViewById<ImageView>(R.id.matchImageView).setImageResource(matchImageResId)
        // The listener is registered again on every call and captures matchChecked as it is now,
        // which MatchFilterActivity receives to know which tab opened it.
        requireView().findViewById<ImageView>(R.id.matchImageView).onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Match, "搜索设定")
            MatchFilterActivity.starter(activity, matchChecked)
            MatchLogAction.logFilterClick()
        }
    }

    /**
     * report screen shot log
     * */
    override fun reportAppScreenShotLog(isLongScreen: Boolean) {
        // On Match the log carries the current card's user, whose id and name are null when no
        // card is shown; on Near only the position is logged.
        when (tabType) {
            MatchTabType.Match -> {
                val matchTopUserModel = matchFragment.getCurrentUserInCard()?.recommendModel?.user
                SensorsScreenShotLog.appScreenShot(SensorPosition.Match, matchTopUserModel?.userId(), SensorPosition.Profile.value,
                    matchTopUserModel?.userId(), matchTopUserModel?.name, isLongScreen)
            }
            MatchTabType.Near -> {
                SensorsScreenShotLog.appScreenShot(SensorPosition.Nearby, isLongScreen)
            }
        }
    }

    /**
     * share screen shot image
     * */
    override fun shareScreenShotImage(imagePath: String) {
        // Sharing happens only on the match tab; on Near this does nothing.
        if (tabType == MatchTabType.Match) {
            val matchTopUser = matchFragment.getCurrentUserInCard()?.recommendModel?.user
            ScreenShotShareManager.shareScreenShotImage(activity, imagePath, matchTopUser?.name) {
                SensorsScreenShotLog.screenShotShareMethod(SensorPosition.Profile.value, matchTopUser?.userId(),
                    matchTopUser?.userId(), matchTopUser?.name, it,
                    SensorPosition.Match)
            }
        }
    }

    /**
     * bottom tab selected
     * */
    override fun bottomTabSelected() {
        // Reapplies the style of the active page when this bottom tab is chosen;
        // bottomTabUnselected resets to the default style.
        changeStatusBar()
        if (tabType == MatchTabType.Match) {
            MatchLogAction.logNavMatchClick()
        }
    }

    /**
     * bottom tab unselected
     * */
    override fun bottomTabUnselected() {
        activity?.setStatusBar()
    }

    /**
     * bottom tab reselected
     * */
    override fun bottomTabReselected() {
        // Reselecting the bottom tab scrolls and refreshes only on Near; on Match nothing happens.
        if (tabType == MatchTabType.Near) {
            nearbyFragment.clickMatchTabScrollTopAndRefresh()
        }
    }

    /**
     * get current app start or end pager name
     * */
    override fun getCurrentAppStartOrEndPageName(): SensorPosition? {
        return when (tabType) {
            MatchTabType.Match -> SensorPosition.Match
            MatchTabType.Near -> SensorPosition.Nearby
        }
    }

    companion object {

        /**
         * Routes through MainActivity with the match container page and the tab's pagerName as the
         * target.
         */
        fun newIntentForUrlJumper(context: Context, type: MatchTabType): Intent {
            return MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.MatchContainer, type.pagerName)
        }
    }

    private fun handleUrlJumper() {
        // Each model pairs a tab constant with the click action that opens it; the actions return
        // null and, through the checked-button early returns, do nothing when that tab is already
        // open.
        handleUrlForJumper(mutableListOf(RouterUrlModel(MatchTabType.Match) {
            clickToShowMatchFragment()
            null
        }, RouterUrlModel(MatchTabType.Near) {
            clickToShowNearbyFragment()
            null
        }))
    }

}
