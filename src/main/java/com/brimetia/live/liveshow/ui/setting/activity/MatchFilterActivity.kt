/*
 * Shows the match filter settings fetched from the match service, lets the user change them and
 * sends the chosen values back as a form. getMatchSettingData rebuilds the adapter list in a fixed
 * order: an optional VIP guide, the location title, the location item, a filter title, one row per
 * range or checkbox filter, and a footer. uploadData walks that same list to collect values. Event
 * bus handlers update the location row after an area choice, freeze the list while a range slider
 * is dragged, and reload after a purchase. localItemPosition ties the location row's index to the
 * refresh done after an area choice.
 */
package com.brimetia.live.liveshow.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLogCallback
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.match.adapter.MatchUserAdapter
import com.brimetia.live.liveshow.ui.setting.adapter.MatchFilterAdapter
import com.brimetia.live.liveshow.ui.setting.event.ChooseAreaResultEvent
import com.brimetia.live.liveshow.ui.setting.event.MatchSettingChangeEvent
import com.brimetia.live.liveshow.ui.setting.event.RangSliderTouchStartEvent
import com.brimetia.live.liveshow.ui.setting.event.RangSliserTouchEndEvent
import com.brimetia.live.liveshow.ui.setting.event.ShowVipPurchaseGuide
import com.brimetia.live.liveshow.ui.setting.viewmodel.CheckBoxMatchFilterViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.LocationItemViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.RangeMatchFilterViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.TitleViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.VipGuideViewModel
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideType
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.user.model.MatchFilterModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.event.PurchaseSuccessEvent
import quavarix.android.framework.util.LocationUtils
import quavarix.android.framework.view.AlertLayout
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * Also reports app open and quit sensor logs for the match filter position through the lifecycle
 * callback.
 */
class MatchFilterActivity : BaseActivity(), SensorsAppLifeCycleLogCallback {


    /**
     * Its model list both draws the screen and is read by uploadData, where each model's type
     * decides which form fields it adds.
     */
    private val matchFilterAdapter = MatchFilterAdapter()
    /**
     * Read from the intent in onCreate, defaulting to true. When false, the location title tells
     * the user that nearby mode is on. The flag is also passed to the location item.
     */
    var locationEnable = true
    /**
     * Replaced on each successful load. uploadData and the area-choice handler work on whichever
     * instance is current.
     */
    var locationItemViewModel = LocationItemViewModel()

    // adapter position of the location item; shifts by one when the VIP guide is shown
    var localItemPosition = 0

    /**
     * A snapshot read at construction and read again only after a purchase success event. The VIP
     * and pro checks below use this value.
     */
    var localUser: UserModel? = LocalStoreSettings.getLocalUser().get()

    /**
     * Created on first use in onCreate and bound there to the activity lifecycle.
     */
    private val vipPurchaseWrapper by lazy {
        VipPurchaseGuideWrapper()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPendingTransition(R.anim.stop, R.anim.inputmethod_type_dialog_close)
        setContentView(R.layout.activity_match_filter)
        locationEnable = intent.getBooleanExtra("locationEnable", true)
        vipPurchaseWrapper.registerLifecycle(lifecycle)
        // Handlers are keyed by view id, and each acts only when the clicked row's model is a
        // VipGuideViewModel.
        val clickHandlers = matchFilterAdapter.viewHolderConfig.clickHandlers
        clickHandlers.put(R.id.showVipGuideTextView) {
            if (it is VipGuideViewModel) {
                vipPurchaseWrapper.showVipPurchaseDialog(this, VipPurchaseGuideType.Search)
            }
        }
        clickHandlers.put(R.id.closeVipGuideTextView) {
            if (it is VipGuideViewModel) {
                // The guide, when present, is always the first model, so removing index 0 drops it
                // and the location row moves from index 2 to 1. Storing false keeps later loads
                // from adding the guide again.
                matchFilterAdapter.modelList.removeAt(0)
                matchFilterAdapter.notifyItemRemoved(0)
                localItemPosition = 1
                LocalStoreSettings.getVipGuideShow().set(false)
            }

        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = matchFilterAdapter
        getMatchSettingData()
        bindEvent()
    }

    /**
     * Must run after the list is cleared and before the location title is added, so that the guide
     * lands at index 0. VIP users get position 1. Pro users whose stored flag is true get the
     * guide, giving guide 0, title 1, location 2. Everyone else gets position 1.
     */
    private fun showVipGuideForProUser() {
        /**
         * vip 用户不显示
         */
        if (localUser?.vip == true) {
            localItemPosition = 1
        } else if (localUser?.pro == true) {
            // Comparing with true treats a missing stored flag as hidden.
            if (LocalStoreSettings.getVipGuideShow().get() == true) {
                matchFilterAdapter.addModel(VipGuideViewModel())
                localItemPosition = 2
            } else {
                localItemPosition = 1
            }
        } else {
            localItemPosition = 1
        }
    }

    override fun onResume() {
        super.onResume()
        SensorsAppViewScreenLog.appViewScreen(
            SensorPosition.MatchFilter,
            SensorPosition.MatchFilter.value
        )

    }

    /**
     * True only when the user exists and vip is false; a null user or null vip gives false. The
     * result marks the location item and the filter title with the VIP icon.
     */
    private fun showVipIcon(): Boolean {
        return localUser?.vip?.let {
            !it
        } ?: false
    }

    /**
     * Shows a loading overlay and requests settings for the current coordinates. The overlay is
     * hidden in doFinally, on success or error alike.
     */
    private fun getMatchSettingData() {
        AlertLayout.show(window).show()
        addDisposable(
            networkStore
                .matchService.userSettingMatch(
                    LocationUtils.getCoordinate().latitude,
                    LocationUtils.getCoordinate().longitude
                )
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResultDataHandler())
                .doFinally {
                    AlertLayout.hide(window)
                }
                .subscribe({
                    // Clearing first makes a reload after purchase rebuild the list instead of
                    // appending to it.
                    matchFilterAdapter.modelList.clear()

                    showVipGuideForProUser()
                    val locationTitle = if (locationEnable) {
                        TitleViewModel("位置范围")
                    } else {
                        TitleViewModel("位置范围（您正在使用身边模式，无需设定位置范围）")
                    }
                    matchFilterAdapter.addModel(locationTitle)
                    locationItemViewModel = LocationItemViewModel(it, locationEnable, showVipIcon())
                    matchFilterAdapter.addModel(locationItemViewModel)
                    matchFilterAdapter.addModel(TitleViewModel("精确筛选", showVipIcon()))
                    // A null filter list adds no rows. Filters of any other type are skipped, so
                    // they are never uploaded.
                    it.filters?.forEach { bean ->
                        when (bean.type) {
                            MatchFilterModel.MatchFilterType.Range -> {
                                matchFilterAdapter.addModel(
                                    RangeMatchFilterViewModel(bean)
                                )
                            }
                            MatchFilterModel.MatchFilterType.Checkbox -> {
                                matchFilterAdapter.addModel(
                                    CheckBoxMatchFilterViewModel(bean)
                                )
                            }
                            else -> {

                            }
                        }

                    }
                    // The footer is added last and the whole list is refreshed at once, since
                    // every model was replaced.
                    matchFilterAdapter.addModel(FooterViewModel(false))
                    matchFilterAdapter.notifyDataSetChanged()
                }, {
                    // On failure the list keeps whatever it held before the request.
                    ResultErrorHandler.handle(it, this)

                })
        )
    }

    /**
     * The left option logs the back action and closes without saving. The right option calls
     * freshNearbyUserListSwitch and then uploads the filters.
     */
    fun bindEvent() {
        findViewById<TitleBarLayout>(R.id.matchFilterTitleLayout).setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }
        findViewById<TitleBarLayout>(R.id.matchFilterTitleLayout).setRightOptionEvent {
            LocalStore.freshNearbyUserListSwitch()
            uploadData()
        }
    }

    fun uploadData() {

        // The "[]" suffix sends repeated values under one key. For example, a range model with key
        // age, min 18 and max 30 adds age[]=18 and age[]=30. A checkbox with no selections adds
        // nothing for its key.
        val formBuilder = FormBody.Builder()
        matchFilterAdapter.modelList.forEach {
            when (it) {
                is RangeMatchFilterViewModel -> {
                    formBuilder.add("${it.matchFilterModel.key}[]", it.min.toString())
                    formBuilder.add("${it.matchFilterModel.key}[]", it.max.toString())
                }
                is CheckBoxMatchFilterViewModel -> {
                    it.selectedList.forEach { str ->
                        formBuilder.add("${it.matchFilterModel.key}[]", str)
                    }
                }
                else -> {

                }
            }
        }
        // The region code is empty when no area was chosen, and the area handler then sets
        // useRecommend to true.
        formBuilder.add("filterRegion", locationItemViewModel.filterRegion)
        formBuilder.add("latitude", LocationUtils.getCoordinate().latitude.toString())
        formBuilder.add("longitude", LocationUtils.getCoordinate().longitude.toString())
        formBuilder.add("useRecommend", locationItemViewModel.useRecommend.toString())
        addDisposable(
            networkStore
                .matchService.userSettingMatch(formBuilder.build())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResultDataHandler())
                .subscribe({

                    // Only filterSettingChange is copied into the stored constants. If nothing is
                    // stored, the safe call skips the copy.
                    val constantsResult = LocalStoreSettings.getConstantsResult().get()
                    constantsResult?.filterSettingChange = it.filterSettingChange
                    LocalStoreSettings.getConstantsResult().set(constantsResult)

                    // Listeners are told of the new settings, the result is stored, and the match
                    // user list is cleared before the screen closes.
                    EventBus.getDefault().post(MatchSettingChangeEvent(it))
                    LocalStoreSettings.getMatchSettingResult().set(it)
                    MatchUserAdapter.clearUserList()
                    finish()
                }, {
                    ResultErrorHandler.handle(it, this)
                })
        )

    }


    /**
     * The sticky subscription also receives an event posted before this subscriber registered.
     * Removing it stops the same choice from being delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(chooseAreaResultEvent: ChooseAreaResultEvent) {
        EventBus.getDefault().removeStickyEvent(chooseAreaResultEvent)
        locationItemViewModel.filterRegion = chooseAreaResultEvent.region?.code ?: ""
        locationItemViewModel.selectedRegion = chooseAreaResultEvent.region?.name
        // For example, a null region gives filterRegion "" and so useRecommend true.
        locationItemViewModel.useRecommend = locationItemViewModel.filterRegion.isEmpty()
        // Only the location row is redrawn, at the index set when the list was built or when the
        // guide was closed.
        matchFilterAdapter.notifyItemChanged(localItemPosition)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(showVipPurchaseGuide: ShowVipPurchaseGuide) {
        vipPurchaseWrapper.showVipPurchaseDialog(this, VipPurchaseGuideType.Search)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(rangSliderTouchStartEvent: RangSliderTouchStartEvent) {
        EventBus.getDefault().removeStickyEvent(rangSliderTouchStartEvent)
        // A frozen RecyclerView skips layout and scrolling, so dragging a slider does not move the
        // list. The matching end event unfreezes it.
        findViewById<RecyclerView>(R.id.recyclerView).isLayoutFrozen = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(rangSliserTouchEndEvent: RangSliserTouchEndEvent) {
        EventBus.getDefault().removeStickyEvent(rangSliserTouchEndEvent)
        findViewById<RecyclerView>(R.id.recyclerView).isLayoutFrozen = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(purchaseSuccessEvent: PurchaseSuccessEvent) {
        EventBus.getDefault().removeStickyEvent(purchaseSuccessEvent)
        // The user is re-read so the VIP checks see the purchase, and then the reload rebuilds
        // every row from the new state.
        localUser = LocalStoreSettings.getLocalUser().get()
        getMatchSettingData()
    }

    override fun reportOpenAppSensorsLog() {
        SensorsAppLifeCycleLog.openApp(
            this,
            SensorsAppLifeCycleLog.OpenAppType.HotStart,
            SensorPosition.MatchFilter,
            SensorsAppLifeCycleLog.OpenAppSource.DirectStart
        )
    }

    override fun reportQuitAppSensorsLog() {
        SensorsAppLifeCycleLog.quitApp(this, SensorPosition.MatchFilter)
    }

    companion object {
        /**
         * Does nothing for a null context. The flag travels as an intent extra that onCreate reads
         * back.
         */
        fun starter(context: Context?, locationEnable: Boolean) {
            context?.let {
                val intent = Intent(context, MatchFilterActivity::class.java)
                intent.putExtra("locationEnable", locationEnable)
                it.startActivity(intent)
                // The enter animation is applied right after starting the activity.
                BaseActivity.overridePendingTransition(
                    it,
                    R.anim.inputmethod_type_dialog,
                    R.anim.stop
                )
            }
        }
    }
}
