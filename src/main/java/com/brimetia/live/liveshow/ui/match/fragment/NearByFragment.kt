/*
 * Shows a grid of nearby users, fetched a page at a time from the match service using the device
 * coordinates. Depending on the response, the list shows the user grid, a VIP-required prompt or
 * an empty-result message. onViewCreated wires the adapter, the grid span lookup, click handlers,
 * pull-to-refresh and the load-more scroll listener, then starts the first fetch. getNearbyData
 * sends a null cursor for a refresh and lastCursorId for later pages, and its subscriber passes
 * each result to noBodyResult, vipRequired or handleResult. Resuming and un-hiding call
 * refreshNearbyData, except for the first resume after the view is created.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.abtesthelper.NearbyNotVipPromptAbTestHelper
import com.brimetia.live.liveshow.data.match.model.NearbyHideUserViewModel
import com.brimetia.live.liveshow.data.match.model.NearbySameCityRecommendViewModel
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel
import com.brimetia.live.liveshow.data.match.result.NearbyResult
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsNearbyLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.main.event.ConfigMainTabBarShowStatusEvent
import com.brimetia.live.liveshow.ui.match.adapter.NearByAdapter
import com.brimetia.live.liveshow.ui.match.event.OpenNearbyUserProfileEvent
import com.brimetia.live.liveshow.ui.match.viewmodel.NearbyNoBodyViewModel
import com.brimetia.live.liveshow.ui.match.viewmodel.NearbyVipRequiredViewModel
import com.brimetia.live.liveshow.view.decoration.MutableColumnDecoration
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideType
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_nearby.view.*
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.formatIntApprox
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.MatchLogAction
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.download.ImageLoader
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.LocationUtils
import quavarix.android.framework.util.setViewPaddingStatusBar
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

class NearByFragment : BaseFragment() {

    /**
     * True from onViewCreated until the next onResume, so that resume does not start a second
     * fetch on top of the one onViewCreated already started.
     */
    private var initView = false


    /**
     * Ignored while the fragment is not visible.
     */
    fun clickMatchTabScrollTopAndRefresh() {
        if (isVisible) {
            scrollTopAndRefresh()
        }
    }

    private val userListAdapter by lazy { NearByAdapter() }
    /**
     * Overwritten by every successful response; when it is null or empty, the load-more listener
     * sends no request.
     */
    private var lastCursorId: String? = null
    private val loadMoreListener: LoadMoreListener by lazy {
        LoadMoreListener {
            if (!lastCursorId.isNullOrEmpty()) {
                getNearbyData(lastCursorId!!)
            }
        }
    }
    /**
     * Holds every user shown since the last refresh, including those inside same-city blocks; its
     * size feeds the end-of-list footer text and reportViewUserCount.
     */
    private val nearbyUserModelList: MutableList<NearbyUserModel> = mutableListOf()
    private val vipPurchaseWrapper by lazy { VipPurchaseGuideWrapper() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when there is no container, so no view is created in that case.
        return container?.appInflate(R.layout.fragment_nearby, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView = true
        vipPurchaseWrapper.registerLifecycle(lifecycle)
        activity?.let { activity ->
            setViewPaddingStatusBar(activity, requireView().blockLayout)
        }

        val root = requireView()

        // Keeps the VIP button above the main tab bar: the host's tab bar height, or 56dp outside
        // MainActivity, plus 30dp. With the 56dp fallback the margin is 86dp.
        val bottomTabLayoutHeight =
            ((activity as? MainActivity)?.bottomTabLayoutHeight ?: context.dpToPx(56)) + context.dpToPx(30)
        (root.vipGuideButton.layoutParams as? RelativeLayout.LayoutParams)?.bottomMargin = bottomTabLayoutHeight


        // Both the column count and each position's span width come from the adapter.
        val layoutManager = GridLayoutManager(activity as Context, userListAdapter.spanCount(), RecyclerView.VERTICAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return userListAdapter.getSpanSize(position)
            }
        }
        root.userRecyclerView.layoutManager = layoutManager
        root.userRecyclerView.adapter = userListAdapter

        userListAdapter.viewHolderConfig.setOnItemClick { model ->
            if (model is NearbyUserModel) {
                EventBus.getDefault().post(OpenNearbyUserProfileEvent(model))
                MatchLogAction.instance.logNearImageClick(model.id)
            }
            if (model is NearbyHideUserViewModel) {
                // The click is logged with the item's position only if the model is still in the
                // list; the purchase dialog opens either way.
                val index = userListAdapter.modelList.indexOf(model)
                if (index >= 0 && userListAdapter.modelList.size > index) {
                    SensorsNearbyLog.nearbyPhotoClickNonVip(index)
                }
                openVip()
            }
        }

        // Handles clicks on the get-VIP layout inside a list item by logging a key-button click
        // and opening the purchase dialog.
        userListAdapter.viewHolderConfig.setOnViewClick(
            mutableMapOf(
                Pair(
                    R.id.nearbyGetVipLayout
                ) {
                    SensorsKeyButtonClickLog.keyButtonClick(
                        SensorPosition.Nearby,
                        "即刻升级到A+会员"
                    )
                    openVip()
                }
            )
        )

        root.userRecyclerView.addItemDecoration(
            MutableColumnDecoration(
                userListAdapter,
                context.dpToPx(1)
            )
        )
        // The same listener also receives the tab-bar scroll logic attached in switchMainTabBar.
        root.userRecyclerView.addOnScrollListener(loadMoreListener)
        (root.userRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
            false
        switchMainTabBar()
        getNearbyData()

        // The screen view is logged under a separate position for non-VIP users.
        if ((LocalStoreSettings.localUser.get() as UserModel?)?.vip == true) {
            SensorsAppViewScreenLog.appViewScreen(
                SensorPosition.Nearby,
                SensorPosition.Nearby.value
            )
        } else {
            SensorsAppViewScreenLog.appViewScreen(
                SensorPosition.NotVipNearby,
                SensorPosition.NotVipNearby.value
            )
        }
        // Non-VIP users can pull, but no request is sent and the spinner is stopped at once.
        root.nearbySwipeRefreshLayout.setOnRefreshListener {
            if ((LocalStoreSettings.localUser.get() as UserModel?)?.vip == true) {
                getNearbyData()
            } else {
                requireView().nearbySwipeRefreshLayout.isRefreshing = false
            }
        }

        root.vipGuideButton.onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(
                SensorPosition.Nearby,
                "开通会员查看身边用户"
            )
            openVip()
        }
    }

    private fun openVip() {
        // Does nothing when the fragment has no context.
        vipPurchaseWrapper.showVipPurchaseDialog(context ?: return, VipPurchaseGuideType.Nearby)
    }

    /**
     * A null cursor means a full refresh: the spinner is shown here, and handleResult later
     * discards the old items. A non-null cursor appends the next page.
     */
    fun getNearbyData(cursorId: String? = null) {
        if (cursorId == null) {
            requireView().nearbySwipeRefreshLayout.isRefreshing = true
        }
        // Adding the disposable to the watcher ties the request to this fragment, and the error
        // consumer reads the watcher's start context.
        val watcher: ApiRequestDisposedWatcher = this
        val disposable: Disposable? = networkStore.matchService.nearby(
            latitude = LocationUtils.coordinate.latitude,
            longitude = LocationUtils.coordinate.longitude,
            cursor = cursorId
        ).map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { result ->
                    lastCursorId = result.nextCursorId
                    // The empty-result case is checked first, so a response that is both
                    // insufficient and vipRequired shows the no-body message.
                    if (result.insufficient) {
                        noBodyResult(result.message)
                    } else if (result.vipRequired) {
                        vipRequired(result)
                    } else {
                        handleResult(result, cursorId)
                    }
                    // Runs after all three outcomes, so the spinner and the load-more flag are
                    // always cleared on success.
                    requireView().nearbySwipeRefreshLayout.isRefreshing = false
                    loadMoreListener.setLoading(false)
                },
                NearbyErrorConsumer(
                    { throwable ->
                        requireView().nearbySwipeRefreshLayout.isRefreshing = false
                        loadMoreListener.setLoading(false)
                        // Returning false lets NearbyErrorConsumer also pass the error to
                        // ResultErrorHandler.
                        false
                    }, watcher)
            )
        if (disposable != null) {
            watcher.addDisposable(disposable)
        }
    }

    private fun handleResult(result: NearbyResult, cursorId: String?) {
        requireView().vipGuideButton.visibility = View.GONE
        // On a refresh, the list restarts with a fresh footer, the collected users are dropped and
        // the stored refresh time is reset.
        if (cursorId == null) {
            nearbyUserModelList.clear()
            userListAdapter.modelList.clear()
            userListAdapter.addModel(FooterViewModel())
            LocalStore.resetRefreshTime()
        }
        // Item count before this page is added, used to compute the insert range below.
        val userCursor = userListAdapter.modelList.size
        if (!result.sameCityList.isNullOrEmpty()) {
            userListAdapter.addModel(NearbySameCityRecommendViewModel(result.sameCityList))
            userListAdapter.notifyDataSetChanged()
            // Each same-city entry is itself a list of users, and each one is flattened into
            // nearbyUserModelList.
            result.sameCityList.forEach {
                nearbyUserModelList.addAll(it)
            }
        }
        userListAdapter.addModels(result.list)
        nearbyUserModelList.addAll(result.list)
        // With no further cursor, the footer stops triggering loads and shows the total user count
        // in half-transparent white.
        if (result.nextCursorId.isNullOrEmpty()) {
            userListAdapter.footerViewModelOrNull?.update(
                trigger = false,
                end = true,
                text = context?.getString(R.string.nearby_footer_title, nearbyUserModelList.size),
                textColor = Color.WHITE.withAlpha(0.5f)
            )
        } else {
            userListAdapter.footerViewModelOrNull?.update(trigger = true)
        }
        // For a later page, the range starts one before the old size. With 21 items before and 41
        // after, the range starts at 20 and covers 20 items. Refreshes, or appends to an empty
        // list, redraw everything.
        if (userCursor > 0 && cursorId != null) {
            userListAdapter.notifyItemRangeInserted(
                userCursor - 1,
                userListAdapter.modelList.size - userCursor
            )
        } else {
            userListAdapter.notifyDataSetChanged()
        }

        // Only this page's main list is prefetched, at the square middle width; same-city users
        // are not.
        val imageList = result.list.map { it.avatarImage }
        ImageLoader(activity as Context).prefetchImages(
            images = imageList,
            width = ImageSizeConstants.SQUARE_MIDDLE_SIZE.width
        )
    }

    /**
     * Clears the list, then an A/B switch decides between one prompt item and a preview made of
     * visible users plus hidden placeholders. In the preview, the button shows the approximate
     * count found and the footer is removed.
     */
    private fun vipRequired(result: NearbyResult) {
        userListAdapter.modelList.clear()
        if (NearbyNotVipPromptAbTestHelper.nearbyShowOldVipGuide()) {
            requireView().vipGuideButton.visibility = View.GONE
            userListAdapter.addModel(
                NearbyVipRequiredViewModel(
                    message = result.message
                )
            )
            userListAdapter.notifyDataSetChanged()
        } else {
            if (!result.list.isNullOrEmpty()) {
                userListAdapter.addModels(result.list)
                userListAdapter.notifyDataSetChanged()
            }
            if (!result.hideViewList.isNullOrEmpty()) {
                requireView().vipGuideButton.visibility = View.VISIBLE
                requireView().vipGuideButton.text = context?.getString(
                    R.string.vip_guide_prompt,
                    result.findCount.formatIntApprox()
                )
                userListAdapter.addModels(result.hideViewList)
                userListAdapter.removeFootView()
                userListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Replaces every item with a single no-body item carrying the server message, and hides the
     * VIP button.
     */
    private fun noBodyResult(message: String?) {
        requireView().vipGuideButton.visibility = View.GONE
        userListAdapter.modelList.clear()
        userListAdapter.addModel(
            NearbyNoBodyViewModel(
                message = message
            )
        )
        userListAdapter.notifyDataSetChanged()
    }

    /**
     * Logs the count only for VIP users.
     */
    fun reportViewUserCount() {
        if ((LocalStoreSettings.localUser.get() as UserModel?)?.vip == true) {
            SensorsNearbyLog.viewUserCount(nearbyUserModelList.size)
        }
    }

    // Hides the main tab bar after scrolling down far enough and shows it again after scrolling up.
    private fun switchMainTabBar() {
        // The listener is handed to loadMoreListener rather than added to the RecyclerView. oldDy
        // sums movement in the current direction and resets when the direction flips. Moving down
        // 120px then 100px gives 220, which hides the bar; showing it needs 150px upward.
        loadMoreListener.setScrollListener(object : RecyclerView.OnScrollListener() {
            var eventSwitch = false
            var oldDy = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Skips events while hidden, and pure horizontal moves.
                if (!isVisible || dy == 0) {
                    return
                }
                val scrollUp = dy < 0
                if (eventSwitch != scrollUp) {
                    oldDy = 0
                }
                eventSwitch = scrollUp
                oldDy += dy
                if (oldDy > 200) {
                    EventBus.getDefault().post(ConfigMainTabBarShowStatusEvent(false))
                } else if (oldDy <= -150) {
                    EventBus.getDefault().post(ConfigMainTabBarShowStatusEvent(true))
                }
            }
        })
    }

    /**
     * For VIP users, it jumps to the top and refetches only when LocalStore's refresh-time check
     * passes; for others, it only logs the screen view.
     */
    fun refreshNearbyData() {
        if ((LocalStoreSettings.localUser.get() as UserModel?)?.vip == true) {
            SensorsAppViewScreenLog.appViewScreen(
                SensorPosition.Nearby,
                SensorPosition.Nearby.value
            )
            if (LocalStore.checkNearbyRefreshTime()) {
                scrollTopAndRefresh()
            }
        } else {
            SensorsAppViewScreenLog.appViewScreen(
                SensorPosition.NotVipNearby,
                SensorPosition.NotVipNearby.value
            )
        }
    }

    private fun scrollTopAndRefresh() {
        // Scrolls to the top first, so the refreshed first page is what the user sees.
        requireView().userRecyclerView.scrollToPosition(0)
        getNearbyData()
    }

    override fun onResume() {
        super.onResume()
        // The first resume after view creation only clears the flag, because onViewCreated has
        // already fetched.
        if (!initView) {
            refreshNearbyData()
            EventBus.getDefault().post(ConfigMainTabBarShowStatusEvent(true))
        } else {
            initView = false
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshNearbyData()
        } else {
            // When hidden, any fling in progress is stopped and the tab bar is shown again, so the
            // tab bar does not stay hidden after leaving this screen.
            if (requireView().userRecyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                requireView().userRecyclerView.stopScroll()
            }
            EventBus.getDefault().post(ConfigMainTabBarShowStatusEvent(true))
        }
    }
}
