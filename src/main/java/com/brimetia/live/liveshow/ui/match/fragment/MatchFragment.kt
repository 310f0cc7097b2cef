/*
 * Runs the swipe-to-match screen. It fetches recommended users into the shared
 * MatchUserAdapter.modelList and shows them as a card stack, with a second stack that brings back
 * the last card swiped away with nope. The screen moves between three states: a searching view
 * with a ripple animation, the card view, and a fault prompt that takes the place of both. Swipes
 * and button presses each end in a nope or aloha request plus logging. profileRefer and the two
 * profileView* fields carry choices made on the profile screen into the next action. Settings come
 * from local storage and a sticky event, and decide whether a missing location blocks searching.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.match.result.MatchRecommendModel
import com.brimetia.live.liveshow.data.match.result.MatchResult
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.sensorslog.SensorsProfileLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.match.adapter.FlingListenerAdapter
import com.brimetia.live.liveshow.ui.match.adapter.MatchUserAdapter
import com.brimetia.live.liveshow.ui.match.layout.FakeAvatarPromptLayout
import com.brimetia.live.liveshow.ui.match.layout.MatchFaultPromptLayout
import com.brimetia.live.liveshow.ui.match.viewmodel.MatchUserViewModel
import com.brimetia.live.liveshow.ui.setting.activity.MatchFilterActivity
import com.brimetia.live.liveshow.ui.setting.event.MatchJumpProfileEvent
import com.brimetia.live.liveshow.ui.setting.event.MatchSettingChangeEvent
import com.brimetia.live.liveshow.ui.user.activity.ProfileForMatchViewActivity
import com.brimetia.live.liveshow.ui.user.fragment.UserInfoEditActivity
import com.brimetia.live.liveshow.ui.user.service.MediaPlayerService
import com.brimetia.live.liveshow.util.AlohaAlertDialogUtil
import com.brimetia.live.liveshow.view.widget.ClickAnimationLayout
import com.brimetia.live.liveshow.view.widget.SwipeFilingContainerLinearLayout
import com.brimetia.live.liveshow.view.widget.WaterView
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.gson.Gson
import com.lorentzos.flingswipe.SwipeFlingAdapterView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.constants.AlohaPrefer
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.user.model.MatchFilterModel
import quavarix.android.framework.data.user.model.MatchSettingResult
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.UserMatchLikeResult
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.openLocationSettings
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.MatchLogAction
import quavarix.android.framework.logger.actions.ProfileLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.download.ImageLoader
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.LocationUtils
import quavarix.android.framework.util.setViewPaddingStatusBar
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.AHImageView

class MatchFragment : BaseFragment() {
    /**
     * Tilt animators for the main stack, created together on first use by initAnimator and reused
     * after that; nextAnimator turns the stack +2° and then back.
     */
    private var nextAnimator: ObjectAnimator? = null

    /**
     * Server text kept from an ErrorServiceUnavailable response so the maintenance prompt can show
     * it; it stays null until that error arrives.
     */
    private var maintenanceServerMessage: String? = null

    private var previousAnimator: ObjectAnimator? = null

    /**
     * Current match filter settings, loaded in initView and replaced by MatchSettingChangeEvent.
     * When it is null, the location checks treat the screen as recommend mode, the same as
     * useRecommend == true.
     */
    private var matchSettingResult: MatchSettingResult? = null

    /**
     * The card most recently removed from the main list by removeFirstObjectInAdapter. The main
     * stack's exit handlers send the nope or aloha for this card, and a nope'd card is placed in
     * the undo list.
     */
    var preMatchUserViewModel: MatchUserViewModel? = null

    /**
     * Written from outside this class and read by checkProfileOption; a non-empty value is copied
     * onto the first card's userProfileSummaryInfo.
     */
    var profileViewInfo: String? = null

    /**
     * Decision made on the profile screen: true swipes the current card right, false swipes it
     * left, and null means no pending choice. checkProfileOption consumes it and resets it to
     * null.
     */
    var profileViewAlohaOptionFlag: Boolean? = null

    /**
     * True between swipeStart and swipeEnd on either stack. The swipe log helpers send only while
     * it is true and then reset it.
     */
    private var swipeAction = false

    /**
     * Adapter for the main stack. Its data is the shared MatchUserAdapter.modelList, so the cards
     * outlive this fragment instance.
     */
    val userAdapter: MatchUserAdapter by lazy {
        MatchUserAdapter()
    }

    /**
     * Adapter for the undo stack that is shown inside cancelNopeLayout.
     */
    val cancelNopUserAdapter: MatchUserAdapter by lazy {
        MatchUserAdapter(true)
    }

    /**
     * Mirrors onHiddenChanged; startAnimation will not play the guide while the fragment is
     * hidden.
     */
    private var hidden = false

    /**
     * Refer value sent with the next nope or aloha request. checkProfileOption switches it to
     * AlohaToProfile, and nopeApi and alohaApi reset it to the Aloha value after each call, so the
     * profile refer applies to one action only.
     */
    private var profileRefer: String = AlohaPrefer.Aloha.value

    /**
     * Fade and slide animators started here, kept so onDestroyView can cancel them.
     */
    private var animatorList: MutableList<Animator> = mutableListOf()

    /**
     * Scale-up of the user's own avatar in the searching view; it is replaced on every
     * changeToSearchView call.
     */
    private var avatarAnimatorSet: AnimatorSet? = null

    /**
     * Kinds of fault prompt that matchFaultPrompt can fill; NotRealAvatar has no branch of its own
     * there.
     */
    enum class MatchFaultTypes {
        NoLocationPermission, UnAvailableInternet, NoEligibleUsers, BrowsedAllUsers, MaintenanceServer, NotRealAvatar
    }

    /**
     * Returns null when there is no container to inflate into.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return container?.appInflate(R.layout.fragment_match)
    }

    /**
     * Order matters: bindEvent, initView and initSwipeFlingView set up listeners, settings and
     * adapters before onResume runs userVisible, which reads matchSettingResult and notifies
     * userAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.titleBarLayout)?.let { activity?.setViewPaddingStatusBar(it) }
        initPermissionDialog()
        bindEvent()
        initView()
        initSwipeFlingView()
    }

    /**
     * One-time location guide. The stored flag is cleared before the dialog opens, so the guide
     * never shows twice. It opens only inside MainActivity, because it needs that activity's
     * easyPermissionsUtils. The first callback requests a location fix and the second re-runs
     * userVisible so the screen reacts to the new permission state.
     */
    private fun initPermissionDialog() {
        if (LocalStoreSettings.privacyLocationPermissionGuide.get() == true) {
            if (activity != null && activity is MainActivity) {
                LocalStoreSettings.privacyLocationPermissionGuide.set(false)
                AlohaAlertDialogUtil.openPermissionRequestDialog(
                    requireActivity(),
                    R.string.authorize_aloha_permission_match,
                    (activity as MainActivity).easyPermissionsUtils,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    null,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    false,
                    { LocationUtils.requestLocation(context) },
                    { userVisible() }
                )
            }
        }
    }

    /**
     * Re-checks location and data state on every resume, for example after coming back from the
     * system location settings.
     */
    override fun onResume() {
        super.onResume()
        userVisible()
    }

    /**
     * Chooses the screen state on resume. With location off in recommend mode, the searching view
     * is shown without fetching, and after one second the location prompt replaces it unless
     * another alert dialog is open. Otherwise any fault prompt is hidden: cached cards go straight
     * to the card view, and an empty list only notifies the adapter so the fling view's
     * empty-stack callback can start a fetch.
     */
    private fun userVisible() {
        if (!LocationUtils.isLocationEnabled(activity) && (matchSettingResult == null || matchSettingResult?.useRecommend == true)) {
            changeToSearchView(false)
            if (!AlohaAlertDialogUtil.isAlertVisible()) {
                requireView().findViewById<WaterView>(R.id.waterView)?.postDelayed({
                    showMatchFaultPrompt(MatchFaultTypes.NoLocationPermission)
                }, 1000)
            }
        } else {
            requireView().findViewById<MatchFaultPromptLayout>(R.id.matchFaultPromptLayout)?.visibility = View.INVISIBLE
            if (MatchUserAdapter.modelList.isEmpty()) {
                userAdapter.notifyDataSetChanged()
            } else {
                changeToMatchView()
            }
        }
    }

    /**
     * Shows the searching view. With refresh true, users are fetched again once the cards have
     * faded out, or at once if the card layout was not visible. With refresh false, only the
     * visuals change and no request is sent.
     */
    fun changeToSearchView(refresh: Boolean = true) {
        // Reloads the user's own avatar into the centre of the ripple before it scales up.
        refreshView()
        requireView().findViewById<LinearLayout>(R.id.searchTitleLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.searchStatusTitleTextView).text =
            this.getString(R.string.app_match_searching)
        // The status line lists the active filters, such as region, age, height and weight, from
        // the current settings.
        requireView().findViewById<TextView>(R.id.searchStatusTextView).text = getFilterCondition(matchSettingResult)
        requireView().findViewById<WaterView>(R.id.waterView).startAnimation()
        requireView().findViewById<RelativeLayout>(R.id.searchingLayout).visibility = View.VISIBLE
        // The avatar grows from 10% to full size over 800 ms, and the overshoot interpolator makes
        // it bounce slightly past 1.
        avatarAnimatorSet = AnimatorSet().apply {
            duration = 800
            interpolator = OvershootInterpolator()
        }
        avatarAnimatorSet?.play(
            ObjectAnimator.ofFloat(requireView().findViewById<RelativeLayout>(R.id.userAvatarLayout), View.SCALE_X, 0.1f, 1f)
        )?.with(
            ObjectAnimator.ofFloat(requireView().findViewById<RelativeLayout>(R.id.userAvatarLayout), View.SCALE_Y, 0.1f, 1f)
        )
        avatarAnimatorSet?.start()
        // Cards that are on screen fade out for 300 ms first, so the fetch starts only after the
        // fade ends.
        if (requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout).visibility == View.VISIBLE) {
            val animator = ObjectAnimator.ofFloat(requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout), View.ALPHA, 1f, 0f).apply {
                duration = 300
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        if (refresh) {
                            // The layout is made INVISIBLE here so that changeToMatchView later
                            // sees it as hidden and fades it back in.
                            requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout).visibility = View.INVISIBLE
                            getUserData()
                        }
                    }
                })
            }
            animatorList.add(animator)
            animator.start()
        } else {
            if (refresh) {
                getUserData()
            }
        }
    }

    /**
     * Leaves the searching view for the card view and then checks whether the swipe guide can
     * play.
     */
    private fun changeToMatchView() {
        requireView().findViewById<WaterView>(R.id.waterView).stopAnimation()
        requireView().findViewById<RelativeLayout>(R.id.searchingLayout).visibility = View.INVISIBLE
        // From hidden, the card layout fades in over 300 ms and the undo button state is set once
        // the fade ends. If the cards were already visible, as when returning from a profile, a
        // pending profile choice is applied instead.
        if (requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout).visibility == View.INVISIBLE || requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout).visibility == View.GONE) {
            requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout).visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout), View.ALPHA, 0f, 1f).apply {
                duration = 300
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // The fade can end after the fragment is hidden or its view is gone, so
                        // the undo button is only touched while visible.
                        if (!isVisible) return
                        checkAndChangeCancelNopeViewStatus()
                    }
                })
            }
            animatorList.add(animator)
            animator.start()
        } else {
            checkProfileOption()
        }
        // This runs on every switch to the card view, so a guide that could not play earlier,
        // because the image was not cached yet, is retried here.
        checkImageDownloadResult()
    }

    /**
     * Plays the swipe guide only once the first card's first avatar feed, at SQUARE_ORIGIN_SIZE
     * width, is already in Fresco's disk cache. The result is delivered on the UI thread. A cache
     * miss, failure or cancellation does nothing, and the guide flag stays set for a later
     * attempt.
     */
    private fun checkImageDownloadResult() {
        if (LocalStoreSettings.newMatchProfileSwitchGuide.get() == true && MatchUserAdapter.modelList.size > 0) {
            //从缓存中获取图片结果
            val url = MatchUserAdapter.modelList[0].recommendModel.user.avatarFeeds[0].getUrl(ImageSizeConstants.SQUARE_ORIGIN_SIZE.width)
            val imagePipeline = Fresco.getImagePipeline()
            val dataSource = imagePipeline.isInDiskCache(Uri.parse(url))
            dataSource.subscribe(object : DataSubscriber<Boolean> {
                override fun onNewResult(dataSource: DataSource<Boolean>) {
                    if (dataSource.isFinished) {
                        // 在完成之后执行更改
                        if (!isVisible) return
                        if (dataSource.result == true) {
                            startAnimation()
                        }
                    }
                }

                override fun onFailure(dataSource: DataSource<Boolean>) {}

                override fun onCancellation(dataSource: DataSource<Boolean>) {}

                override fun onProgressUpdate(dataSource: DataSource<Boolean>) {}
            }, UiThreadImmediateExecutorService.getInstance())
        }
    }

    /**
     * Demonstrates swiping on the top card. Preconditions: a selected card view, at least one card
     * whose user has more than one avatar feed, the hint image in the layout, the fragment not
     * hidden and the first tab selected. Clearing the guide flag before playing means it runs at
     * most once. The card tilts to -3°, moves 80 dp right and 15 dp up while the hint fades in,
     * and then each animator plays back. Because each animator reverses once, the whole guide
     * takes about 3 s: a 1 s delay, then 1 s forward and 1 s back.
     */
    internal fun startAnimation() {
        val selectedView = requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView)?.selectedView ?: return
        if (!(MatchUserAdapter.modelList.size > 0 && MatchUserAdapter.modelList[0].recommendModel.user.avatarFeeds.size > 1 && requireView().findViewById<ImageView>(R.id.matchUserAnimatorImage) != null && !hidden && MainActivity.getCurrentTabPosition() == 0)) return
        LocalStoreSettings.newMatchProfileSwitchGuide.set(false)
        val animatorSet = AnimatorSet()
        // Touches are blocked for the whole activity window during the guide, so a swipe cannot
        // start halfway through. onAnimationEnd restores touch.
        setClickable(false)
        requireView().findViewById<ImageView>(R.id.matchUserAnimatorImage)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.matchUserAnimatorImage)?.setImageResource(R.mipmap.match_profile_animator_right)
        val rotation = ObjectAnimator.ofFloat(selectedView, View.ROTATION, 0f, -3f)
        val xTranslation = ObjectAnimator.ofFloat(selectedView, View.TRANSLATION_X, selectedView.x, selectedView.x + dpToPx(context, 80))
        val yTranslation = ObjectAnimator.ofFloat(selectedView, View.TRANSLATION_Y, selectedView.y, selectedView.y - dpToPx(context, 15))
        val imgAlpha = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.matchUserAnimatorImage), View.ALPHA, 0f, 1f)
        setAnimationState(rotation)
        setAnimationState(xTranslation)
        setAnimationState(yTranslation)
        setAnimationState(imgAlpha)
        animatorSet.play(rotation).with(imgAlpha).with(xTranslation).with(yTranslation)
        animatorSet.duration = 1000
        animatorSet.startDelay = 1000
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationCancel(animation: Animator?) {}

            // Puts the card back to its resting values, hides the hint and restores touch input.
            override fun onAnimationEnd(animation: Animator?) {
                selectedView.rotation = 0f
                selectedView.x = 0f
                selectedView.y = 0f
                selectedView.alpha = 1f
                requireView().findViewById<ImageView>(R.id.matchUserAnimatorImage)?.visibility = View.INVISIBLE
                setClickable(true)
            }

            override fun onAnimationStart(animation: Animator?) {}
        })
    }

    /**
     * Sets or clears FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE on the host activity's window, so
     * it affects every view in that window and not just this fragment. It does nothing when the
     * fragment is not attached.
     */
    internal fun setClickable(click: Boolean) {
        if (click) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        } else {
            activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * With one REVERSE repeat, the animator plays forward and then back, so the property ends at
     * its start value.
     */
    internal fun setAnimationState(animator: ObjectAnimator) {
        animator.apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = 1
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
    }

    /**
     * The fault prompt replaces the searching view, the search title and the cards.
     */
    internal fun showMatchFaultPrompt(matchFaultType: MatchFaultTypes) {
        requireView().findViewById<RelativeLayout>(R.id.searchingLayout)?.visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.searchTitleLayout)?.visibility = View.INVISIBLE
        requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout)?.visibility = View.INVISIBLE
        requireView().findViewById<MatchFaultPromptLayout>(R.id.matchFaultPromptLayout)?.visibility = View.VISIBLE
        matchFaultPrompt(matchFaultType)
    }

    /**
     * Fetches recommended users. The result is delayed by 2 s, so the searching animation shows
     * for at least that long. A null or empty list is treated the same as the server running out
     * of users. Non-empty results are appended after any cards still in the shared list, and the
     * screen switches to cards. Errors go to MatchFragmentGetUserDataConsumer together with the
     * code map below.
     */
    fun getUserData() {
        // Maps server error codes to prompts. The three no-more-users codes share the fallback
        // logic in handleMatchUserSearchError, the frequent-aloha penalty shows BrowsedAllUsers,
        // and service-unavailable keeps the server's message for the maintenance prompt.
        val serverErrorInterceptor: MutableMap<Int, (errorMessage: String?) -> Unit> = mutableMapOf(
            AlohaApiErrorCode.ErrorMatchRegionTraverseOver.value to { _: String? -> handleMatchUserSearchError() },
            AlohaApiErrorCode.MatchNoMoreToday.value to { _: String? -> handleMatchUserSearchError() },
            AlohaApiErrorCode.MatchNoMoreData.value to { _: String? -> handleMatchUserSearchError() },
            AlohaApiErrorCode.MatchUserFrequentlyAlohaPunishment.value to { _: String? -> showMatchFaultPrompt(MatchFaultTypes.BrowsedAllUsers) },
            AlohaApiErrorCode.ErrorServiceUnavailable.value to { message: String? ->
                maintenanceServerMessage = message
                showMatchFaultPrompt(MatchFaultTypes.MaintenanceServer)
            }
        )
        networkStore.matchService.userMatchRecommend()
            .delay(2L, TimeUnit.SECONDS)
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: MatchResult ->
                val users = result.list?.map { recommendModel ->
                    MatchUserViewModel(recommendModel)
                }
                if (users.isNullOrEmpty()) {
                    handleMatchUserSearchError()
                } else {
                    MatchUserAdapter.modelList.addAll(users)
                    userAdapter.notifyDataSetChanged()
                    changeToMatchView()
                }
            }, MatchFragmentGetUserDataConsumer(this, serverErrorInterceptor))
            .let { disposable: Disposable ->
                addDisposable(disposable)
            }
    }

    /**
     * Chooses which empty-result prompt to show. If the stored constants are missing or
     * filterSettingChange is false, and the screen is in recommend mode or has no settings, the
     * result is BrowsedAllUsers and nothing is logged. Every other case shows NoEligibleUsers and
     * logs a match failure. Example: constants absent and useRecommend false gives
     * NoEligibleUsers; filterSettingChange true gives NoEligibleUsers whatever the mode.
     */
    private fun handleMatchUserSearchError() {
        val constantsResult = LocalStoreSettings.constantsResult.get() as ConstantsResult?
        if (constantsResult == null || !constantsResult.filterSettingChange) {
            if (matchSettingResult == null || matchSettingResult?.useRecommend == true) {
                showMatchFaultPrompt(MatchFaultTypes.BrowsedAllUsers)
                return
            }
        }
        showMatchFaultPrompt(MatchFaultTypes.NoEligibleUsers)
        MatchLogAction.logMatchFail()
    }

    /**
     * Wires both card stacks. The main stack consumes modelList. The undo stack shows the one
     * nope'd card kept in cancelModelList and can re-decide it with nope or aloha.
     */
    private fun initSwipeFlingView() {
        requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView).adapter = userAdapter

        requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView).setFlingListener(object :
            FlingListenerAdapter(requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView)) {

            // A left exit on the main stack sends a nope for the card just removed. That card then
            // replaces whatever was in the undo list, so only the latest nope can be undone.
            override fun onLeftCardExit(dataObject: Any?) {
                super.onLeftCardExit(dataObject)
                if (preMatchUserViewModel != null) {
                    nopeApi(preMatchUserViewModel!!.recommendModel.user)
                    swipeNopeActionLog(preMatchUserViewModel?.recommendModel)
                    MatchUserAdapter.cancelModelList.clear()
                    MatchUserAdapter.cancelModelList.add(preMatchUserViewModel!!)
                    cancelNopUserAdapter.notifyDataSetChanged()
                    if (!isVisible) return
                    checkAndChangeCancelNopeViewStatus()
                }
            }


            // An aloha cannot be undone, so any undo candidate is dropped even when there is no
            // removed card to send.
            override fun onRightCardExit(dataObject: Any?) {
                super.onRightCardExit(dataObject)
                if (preMatchUserViewModel != null) {
                    alohaApi(preMatchUserViewModel!!.recommendModel)
                    swipeAlohaActionLog(preMatchUserViewModel?.recommendModel)
                }

                MatchUserAdapter.cancelModelList.clear()
                cancelNopUserAdapter.notifyDataSetChanged()
                if (!isVisible) return
                checkAndChangeCancelNopeViewStatus()
            }


            // Acts only when the stack is fully empty. Recommend mode with location off shows
            // the search view without fetching; every other case fetches again.
            override fun onAdapterAboutToEmpty(itemsInAdapter: Int) {
                if (itemsInAdapter == 0) {
                    if (!LocationUtils.isLocationEnabled(activity) && (matchSettingResult == null || matchSettingResult?.useRecommend == true)) {
                        changeToSearchView(false)
                    } else {
                        changeToSearchView()
                    }
                }
            }

            // Moves the top card from the shared list into preMatchUserViewModel, ignoring a call
            // on an empty list. While visible, it prefetches avatars for up to four upcoming
            // cards: with 10 left it prefetches 4, with 2 left it prefetches 2.
            override fun removeFirstObjectInAdapter() {
                super.removeFirstObjectInAdapter()
                if (MatchUserAdapter.modelList.isEmpty()) return
                preMatchUserViewModel = MatchUserAdapter.modelList[0]
                MatchUserAdapter.modelList.removeAt(0)
                userAdapter.notifyDataSetChanged()
                if (!isVisible) return
                if (MatchUserAdapter.modelList.size > 0) {
                    val images = MatchUserAdapter.modelList.subList(0, 4.coerceAtMost(MatchUserAdapter.modelList.size)).map {
                        it.recommendModel.user.avatarImage!!
                    }
                    ImageLoader(activity).prefetchImages(images, ImageSizeConstants.SQUARE_ORIGIN_SIZE.width)
                }
            }

            // Marks that a drag gesture is under way, so the exit handlers log the exit as a
            // swipe.
            override fun swipeStart() {
                super.swipeStart()
                swipeAction = true
            }

            override fun swipeEnd() {
                super.swipeEnd()
                swipeAction = false
            }
        })

        requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView)
            .setOnItemClickListener(object : SwipeFlingAdapterView.OnItemClickListener {
                // A tap on a card tilts the stack toward the direction reported by the first view
                // holder; null means no tilt. While the undo layout is visible, the undo stack
                // tilts too.
                override fun onItemClicked(itemPosition: Int, dataObject: Any?) {
                    if (requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility == View.VISIBLE) {
                        changeItemAnimation(cancelNopUserAdapter.firstViewHolder?.animationDirection())
                        changeCancelItemAnimation(cancelNopUserAdapter.firstViewHolder?.animationDirection())
                    } else {
                        changeItemAnimation(userAdapter.firstViewHolder?.animationDirection())
                    }
                }
            })

        // The undo stack uses the same pattern as the main stack, but it acts on cancelModelList
        // and hides the undo layout after each exit.
        requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView).adapter = cancelNopUserAdapter

        requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView).setFlingListener(object :
            FlingListenerAdapter(requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView)) {

            // Logs against getCurrentUserInCard but sends the nope for the undo list's first card.
            // These are the same card while the undo layout is visible.
            override fun onLeftCardExit(dataObject: Any?) {
                super.onLeftCardExit(dataObject)
                swipeNopeActionLog(getCurrentUserInCard()?.recommendModel)
                nopeApi(MatchUserAdapter.cancelModelList.firstOrNull()?.recommendModel?.user)
                // The exit can be reported after the view is destroyed, so the layout is only
                // touched while it exists.
                if (view == null) return
                requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility = View.GONE
                checkAndChangeCancelNopeViewStatus()
            }

            override fun onRightCardExit(dataObject: Any?) {
                super.onRightCardExit(dataObject)
                swipeAlohaActionLog(getCurrentUserInCard()?.recommendModel)
                alohaApi(MatchUserAdapter.cancelModelList.firstOrNull()?.recommendModel)
                // The undone card got an aloha, so there is nothing left to undo.
                MatchUserAdapter.cancelModelList.clear()
                cancelNopUserAdapter.notifyDataSetChanged()
                if (view == null) return
                requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility = View.GONE
                checkAndChangeCancelNopeViewStatus()
            }

            override fun swipeStart() {
                super.swipeStart()
                swipeAction = true
            }

            override fun swipeEnd() {
                super.swipeEnd()
                swipeAction = false
            }
        })
        requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView)
            .setOnItemClickListener(object : SwipeFlingAdapterView.OnItemClickListener {
                // Undo stack taps tilt both stacks the same way.
                override fun onItemClicked(itemPosition: Int, dataObject: Any?) {
                    val direction = cancelNopUserAdapter.firstViewHolder?.animationDirection()
                    changeItemAnimation(direction)
                    changeCancelItemAnimation(direction)
                }
            })
    }

    /**
     * Brief ±2° Y-axis wobble of the undo stack: -2° when isPrevious is true and +2° when false.
     * It lasts 40 ms each way and does nothing for null.
     */
    private fun changeCancelItemAnimation(isPrevious: Boolean?) {
        if (isPrevious != null) {
            val animator = if (isPrevious) ObjectAnimator.ofFloat(
                requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView), View.ROTATION_Y, 0f, -2f
            ) else  ObjectAnimator.ofFloat(
                requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView), View.ROTATION_Y, 0f, 2f
            )
            animator.duration = 40
            animator.repeatCount = 1
            animator.repeatMode = ObjectAnimator.REVERSE
            animator.start()
        }
    }

    /**
     * Wobbles the main stack toward the tapped side and gives a 20 ms vibration. The one-shot
     * effect API needs Android O, so older versions use the plain duration call. A null direction
     * does nothing.
     */
    @SuppressLint("MissingPermission")
    private fun changeItemAnimation(isPrevious: Boolean?) {
        if (isPrevious != null) {
            // Both animators are created together, so checking previousAnimator alone is enough.
            if (previousAnimator == null) {
                initAnimator()
            }
            if (isPrevious) previousAnimator?.start() else nextAnimator?.start()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE)
                val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(effect)
            } else {
                val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(20)
            }
        }
    }

    /**
     * Builds the ±2° Y-rotation pair for the main stack, each 40 ms forward and 40 ms back.
     */
    private fun initAnimator() {
        previousAnimator = ObjectAnimator.ofFloat(requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView), View.ROTATION_Y, 0f, -2f)
        nextAnimator = ObjectAnimator.ofFloat(requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView), View.ROTATION_Y, 0f, 2f)
        previousAnimator!!.duration = 40
        previousAnimator!!.repeatCount = 1
        previousAnimator!!.repeatMode = ObjectAnimator.REVERSE
        nextAnimator!!.duration = 40
        nextAnimator!!.repeatCount = 1
        nextAnimator!!.repeatMode = ObjectAnimator.REVERSE
    }

    /**
     * Loads the stored match settings and sizes the bottom menu from the screen's aspect ratio.
     */
    fun initView() {
        matchSettingResult = LocalStoreSettings.matchSettingResult.get()
        requireView().findViewById<TextView>(R.id.searchStatusTitleTextView).paint.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.searchStatusTextView).paint.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.searchStatusTextView)
            .setTextColor(withAlpha(0xFF404040.toInt(), 0.3f))
        // Base height is 110 dp plus 15 dp, and 40% of the screen height beyond a 16:9 frame is
        // added to it. At 3 px per dp on a 1080×2400 screen: 330 + 45 = 375, then 1080×16/9 = 1920
        // in integer division, 2400 − 1920 = 480, and 480×0.4 = 192, giving 567 px.
        val proportion11: Double = ((dpToPx(context, 110) + dpToPx(context, 15)).toDouble())
        //动态设定menu大小
        var proportion = (proportion11 + (getScreenRealHeight(requireView().findViewById<LinearLayout>(R.id.menuLayout)) - (getScreenRealWidth(
            requireView().findViewById<LinearLayout>(R.id.menuLayout)
        ) * 16) / 9) * 0.4)

        // Wider screens make the term negative, so the height is floored at 110 dp. Example:
        // 1200×1920 gives 1200×16/9 = 2133, 1920 − 2133 = −213, −213×0.4 = −85.2, 375 − 85.2 =
        // 289.8, which is below 330 and becomes 330 px.
        if (proportion.toInt() < dpToPx(context, 110)) {
            proportion = dpToPx(context, 110).toDouble()
        }
        requireView().findViewById<LinearLayout>(R.id.menuLayout).layoutParams.height = proportion.toInt()
    }

    /**
     * Full physical display height, including system bars, or 0 when the view is not attached to a
     * display; with both sizes 0 the menu gets the 125 dp base.
     */
    private fun getScreenRealHeight(view: View): Int {
        val display = ViewCompat.getDisplay(view)
        return if (display != null) {
            val screenSize = Point()
            display.getRealSize(screenSize)
            screenSize.y
        } else {
            0
        }
    }

    /**
     * Full physical display width, or 0 without a display.
     */
    private fun getScreenRealWidth(view: View): Int {
        val display = ViewCompat.getDisplay(view)
        return if (display != null) {
            val screenSize = Point()
            display.getRealSize(screenSize)
            screenSize.x
        } else {
            0
        }
    }

    /**
     * Shows the first avatar of the locally stored user; if there is none, the view keeps its
     * current image.
     */
    private fun refreshView() {
        val localUser = LocalStoreSettings.localUser.get()
        val avatarProfiles = localUser?.avatarProfile
        if (avatarProfiles != null && avatarProfiles.isNotEmpty()) {
            requireView().findViewById<AHImageView>(R.id.userAvatarView)?.appLoad(
                avatarProfiles.first().avatarImage,
                defaultResId = R.mipmap.grey_bg
            )
        }
    }

    /**
     * Button presses log with a different label from the swipe helpers, then drive the top card of
     * whichever stack is visible through swipeFlingAdapterView*Exit. The exit callbacks then send
     * the request.
     */
    fun bindEvent() {
        requireView().findViewById<ClickAnimationLayout>(R.id.nopeButton).onSingleClick { v ->
            val targetId = getCurrentUserInCard()?.recommendModel?.user?.userId()
            // The detailed nope log is sent only when the current card has a user id.
            targetId?.let {
                SensorsMatchLog.nopeClick(
                    it,
                    "点击",
                    SensorPosition.Match,
                    SensorPosition.Unknown,
                    getCurrentUserInCard()?.recommendModel?.recommendContext,
                    getCurrentUserInCard()?.recommendModel?.user,
                    SensorScene.Match
                )
            }
            MatchLogAction.logNopeClick(getCurrentUserInCard()?.recommendModel?.user?.userId())
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Match, "Nope")
            swipeFlingAdapterViewLeftExit()
        }
        requireView().findViewById<ClickAnimationLayout>(R.id.alohaButton).onSingleClick { v ->
            val targetId = getCurrentUserInCard()?.recommendModel?.user?.userId()
            // Same as the nope button, but it sends the aloha log and a right exit.
            targetId?.let {
                SensorsMatchLog.alohaClick(
                    it,
                    "点击",
                    SensorPosition.Match,
                    SensorPosition.Unknown,
                    null,
                    getCurrentUserInCard()?.recommendModel?.recommendContext,
                    getCurrentUserInCard()?.recommendModel?.user,
                    SensorScene.Match
                )
            }
            MatchLogAction.logLikeClick(getCurrentUserInCard()?.recommendModel?.user?.userId())
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Match, "Aloha")
            swipeFlingAdapterViewRightExit()
        }
        // Undo is refused with an error toast while the undo stack is already open or when there
        // is no nope'd card.
        requireView().findViewById<ClickAnimationLayout>(R.id.cancelNopeButton).onSingleClick { v ->
            if (requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility == View.VISIBLE || MatchUserAdapter.cancelModelList.isEmpty()) {
                // Otherwise the undo layout slides in from off-screen left, starting one
                // short-side width away, over 200 ms. Because the layout is now VISIBLE, the
                // following status check disables the undo button.
                ToastUtils.showError(activity, R.string.cant_cancel_nope)
            } else {
                requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility = View.VISIBLE
                val animator =
                    ObjectAnimator.ofFloat(requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout), View.X, -Size.instance.getShortSide(activity).toFloat(), 0f)
                animator.duration = 200
                animatorList.add(animator)
                animator.start()
                checkAndChangeCancelNopeViewStatus()
                MatchLogAction.logCancelClick(MatchUserAdapter.cancelModelList.lastOrNull()?.recommendModel?.user?.userId())
            }
        }
        // Opens the URL held in the stored constants; if the constants are missing, null is
        // passed.
        requireView().findViewById<ClickAnimationLayout>(R.id.fillerButton).onSingleClick {
            UrlRouter.openUrl(activity, (LocalStoreSettings.constantsResult.get() as ConstantsResult?)?.urlModel?.urlLovePeter)
        }
    }

    /**
     * Applies what happened on the profile screen once the cards are visible again. The summary
     * text is copied onto the top card and its view is asked to redraw. A pending aloha or nope is
     * performed as a swipe exit with the refer set to AlohaToProfile. The flag is cleared
     * afterwards so the choice is not replayed on the next resume.
     */
    private fun checkProfileOption() {
        if (MatchUserAdapter.modelList.size > 0) {
            if (!profileViewInfo.isNullOrEmpty()) {
                MatchUserAdapter.modelList[0].recommendModel.user.userProfileSummaryInfo = profileViewInfo
                val currentCardView = getCurrentCardView()
                if (currentCardView is SwipeFilingContainerLinearLayout) {
                    currentCardView.dataChangeCallback?.invoke()
                }
            }
        }
        if (profileViewAlohaOptionFlag is Boolean) {
            profileRefer = ViewProfilePrefer.AlohaToProfile.value
            if (profileViewAlohaOptionFlag as Boolean) {
                swipeFlingAdapterViewRightExit()
            } else {
                swipeFlingAdapterViewLeftExit()
            }
        }
        profileViewAlohaOptionFlag = null
    }

    /**
     * Throws the top card of the visible stack to the right and returns its user. An empty stack
     * returns null and does nothing, because selectRight runs only inside apply on a non-null
     * user.
     */
    private fun swipeFlingAdapterViewRightExit(): UserModel? {
        return if (requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility == View.VISIBLE) {
            MatchUserAdapter.cancelModelList.firstOrNull()?.recommendModel?.user?.apply {
                requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView).topCardListener.selectRight()
            }
        } else {
            MatchUserAdapter.modelList.firstOrNull()?.recommendModel?.user?.apply {
                requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView).topCardListener.selectRight()
            }
        }
    }

    /**
     * Left counterpart of swipeFlingAdapterViewRightExit.
     */
    private fun swipeFlingAdapterViewLeftExit(): UserModel? {
        return if (requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility == View.VISIBLE) {
            MatchUserAdapter.cancelModelList.firstOrNull()?.recommendModel?.user?.apply {
                requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView).topCardListener.selectLeft()
            }
        } else {
            MatchUserAdapter.modelList.firstOrNull()?.recommendModel?.user?.apply {
                requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView).topCardListener.selectLeft()
            }
        }
    }

    /**
     * Sends the dislike with the current refer and ignores both success and error. A null user
     * sends nothing, but the refer is still reset.
     */
    fun nopeApi(user: UserModel?) {
        user?.let {
            nopeLogger(user)

            addDisposable(
                networkStore.userService.userMatchDisLike(user.userId(), profileRefer)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { },
                        { }
                    )
            )
        }

        profileRefer = AlohaPrefer.Aloha.value
    }

    /**
     * Sends the like with the recommend context serialized as JSON. On a frequent-aloha penalty,
     * all cached users are cleared and the empty-result prompt is chosen. A successful response
     * may ask for the fake-avatar prompt. A null model or user sends nothing, but the refer is
     * still reset.
     */
    fun alohaApi(recommend: MatchRecommendModel?) {
        val serverErrorInterceptor: MutableMap<Int, (message: String?) -> Unit> = mutableMapOf(
            AlohaApiErrorCode.MatchUserFrequentlyAlohaPunishment.value to { _: String? ->
                MatchUserAdapter.clearUserList()
                this.handleMatchUserSearchError()
            }
        )

        recommend?.user?.let { user ->
            alohaLogger(user)

            addDisposable(
                networkStore.userService.userMatchLike(
                    user.userId(),
                    Gson().toJson(recommend.recommendContext),
                    profileRefer = profileRefer
                ).map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The cast assumes the like response maps to UserMatchLikeResult.
                        val result = it as UserMatchLikeResult
                        if (result.showChangeAvatarAlert) showChangeAvatarPrompt()
                    }, { error ->
                        ResultErrorHandler.handle(error, activity, serverErrorInterceptor)
                    })
            )
        }

        profileRefer = AlohaPrefer.Aloha.value
    }

    /**
     * Non-cancelable dialog asking the user to change a flagged avatar. The window is centred and
     * sized to full width with wrapped height only after show(). Both buttons dismiss it, and one
     * opens the profile editor first.
     */
    private fun showChangeAvatarPrompt() {
        context?.let {
            val fakeAvatarPromptLayout = FakeAvatarPromptLayout(it)
            val alertDialog = AlertDialogExtension.instance
                .createBuilder(context, R.style.TransparentContentBlackBackgroundDialogTheme)
                .setView(fakeAvatarPromptLayout)
                .setCancelable(false)
                .create()
            alertDialog.show()
            alertDialog.window?.setGravity(Gravity.CENTER)
            alertDialog.window?.setLayout(-1, -2)
            fakeAvatarPromptLayout.setChangeAvatarCallBack {
                UserInfoEditActivity.starter(context)
                alertDialog.dismiss()
            }
            fakeAvatarPromptLayout.setNotYetCallBack {
                alertDialog.dismiss()
            }
        }
    }

    /**
     * Actions that follow a profile view are logged as Profile coming from Match, and all others
     * as Match alone. The value is read before nopeApi or alohaApi resets the refer.
     */
    private fun getAlohaModuleInfo(): LoggerModuleInfo {
        return if (profileRefer == ViewProfilePrefer.AlohaToProfile.value) {
            LoggerModuleInfo(
                ActionLog.ActionLogModule.Profile,
                ActionLog.ActionLogModule.Match,
                null
            )
        } else {
            LoggerModuleInfo(ActionLog.ActionLogModule.Match, null, null)
        }
    }

    private fun nopeLogger(user: UserModel?) {
        LoggerSender.logNope(this.getAlohaModuleInfo().currentModule, user?.userId())
    }

    private fun alohaLogger(user: UserModel?) {
        ProfileLogAction.logAloha(this.getAlohaModuleInfo(), user?.userId())
    }

    /**
     * The undo button is enabled only when a nope'd card is held and the undo layout is GONE; both
     * VISIBLE and INVISIBLE count as disabled.
     */
    fun checkAndChangeCancelNopeViewStatus() {
        if (MatchUserAdapter.cancelModelList.isNotEmpty() && requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility == View.GONE) {
            requireView().findViewById<ClickAnimationLayout>(R.id.cancelNopeButton).setBackgroundResource(R.mipmap.cancel_nope_btn)
        } else {
            requireView().findViewById<ClickAnimationLayout>(R.id.cancelNopeButton).setBackgroundResource(R.mipmap.cancel_nope_btn_disable)
        }
    }

    /**
     * Stops the ripple animation and media playback whenever the screen leaves the foreground.
     */
    override fun onPause() {
        requireView().findViewById<WaterView>(R.id.waterView).stopAnimation()
        MediaPlayerService.stopService(activity)
        super.onPause()
    }

    /**
     * Cancels the tracked fades and slides and the avatar pop before the view is released.
     */
    override fun onDestroyView() {
        MediaPlayerService.stopService(activity)
        animatorList.forEach {
            it.cancel()
        }
        avatarAnimatorSet?.cancel()
        super.onDestroyView()
    }

    /**
     * The card the user is looking at: the undo card while the undo layout is open, falling back
     * to the main top card if the undo list is empty.
     */
    fun getCurrentUserInCard(): MatchUserViewModel? {
        return if (requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout).visibility == View.VISIBLE) {
            MatchUserAdapter.cancelModelList.getOrNull(0) ?: MatchUserAdapter.modelList.firstOrNull()
        } else {
            MatchUserAdapter.modelList.firstOrNull()
        }
    }

    /**
     * Logs an aloha as a swipe only when a gesture is active and the user id is non-empty. The
     * flag is reset in every case, so a later button-driven exit is not counted as a swipe.
     */
    private fun swipeAlohaActionLog(recommendModel: MatchRecommendModel?) {
        if (swipeAction) {
            recommendModel?.user?.userId()?.let {
                if (it.isNotEmpty()) {
                    SensorsMatchLog.alohaClick(
                        it,
                        "划动",
                        SensorPosition.Match,
                        SensorPosition.Unknown,
                        null,
                        recommendModel.recommendContext,
                        recommendModel.user,
                        SensorScene.Match
                    )
                    MatchLogAction.logSwipeLike(it)
                }
            }
        }
        swipeAction = false
    }

    /**
     * Nope counterpart of swipeAlohaActionLog, with the same gesture and id checks and the same
     * reset.
     */
    private fun swipeNopeActionLog(recommendModel: MatchRecommendModel?) {
        if (swipeAction) {
            recommendModel?.user?.userId()?.let {
                if (it.isNotEmpty()) {
                    SensorsMatchLog.nopeClick(
                        it,
                        "划动",
                        SensorPosition.Match,
                        SensorPosition.Unknown,
                        recommendModel.recommendContext,
                        recommendModel.user,
                        SensorScene.Match
                    )
                    MatchLogAction.logSwipeNope(it)
                }
            }
        }
        swipeAction = false
    }

    /**
     * View of the card on top of the visible stack, preferring the undo stack; null when neither
     * stack is visible.
     */
    private fun getCurrentCardView(): View? {
        return if (requireView().findViewById<FrameLayout>(R.id.cancelNopeLayout)?.visibility == View.VISIBLE) {
            requireView().findViewById<SwipeFlingAdapterView>(R.id.cancelNopeSwipeAdapterView)
                ?.selectedView
        } else if (requireView().findViewById<RelativeLayout>(R.id.swipeFlingLayout)?.visibility == View.VISIBLE) {
            requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView)
                ?.selectedView
        } else {
            null
        }
    }

    /**
     * Removing the sticky event after storing it means a later registration does not apply the
     * same settings again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: MatchSettingChangeEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        matchSettingResult = event.matchSettingResult
    }

    /**
     * Opens the profile of the card on top, with logging, only when the main stack has at least
     * one card view. The fragment itself and the card's avatar position are passed to the profile
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: MatchJumpProfileEvent) {
        if (requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView).childCount > 0) {
            getCurrentUserInCard()?.let {
                SensorsProfileLog.viewProfile(
                    it.recommendModel.user.userId(),
                    SensorPosition.Match,
                    SensorPosition.Unknown,
                    SensorScene.Match
                )
                LoggerSender.logJump2Profile(ActionLog.ActionLogModule.Match, it.recommendModel.user.userId())
                val moduleInfo = LoggerModuleInfo(
                    ActionLog.ActionLogModule.Profile,
                    ActionLog.ActionLogModule.Match,
                    ActionLog.ActionLogModule.Unknown
                )
                val sensorContext = ProfileSensorContext(
                    ViewProfilePrefer.AlohaToProfile.value,
                    null,
                    it.recommendModel.user.me,
                    SensorPosition.Match,
                    SensorPosition.Unknown,
                    moduleInfo,
                    SensorScene.Match
                )
                ProfileForMatchViewActivity.starterForMatchView(
                    activity,
                    it.recommendModel,
                    this,
                    it.avatarPosition,
                    sensorContext
                )
            }
        }
    }

    /**
     * Builds the search status line from the last selected region and from filters at index 0
     * (age), 1 (height) and 2 (weight). When height and weight are both empty, only region and age
     * appear. When exactly one is empty, the second branch pairs them without a comma. Otherwise
     * both appear with the comma template.
     */
    private fun getFilterCondition(filterSettingResult: MatchSettingResult?): String {
        val region = filterSettingResult?.selectedRegion?.lastOrNull() ?: ""
        val age = formatAge(filterSettingResult?.filters?.get(0))
        val height = formatFilterModel(filterSettingResult?.filters?.get(1))
        val weight = formatFilterModel(filterSettingResult?.filters?.get(2))
        return if (height.isNullOrEmpty() and weight.isNullOrEmpty()) {
            getString(R.string.filter_one_condition, region) +
                getString(R.string.filter_one_condition, age)
        } else if (height.isNullOrEmpty() or weight.isNullOrEmpty()) {
            getString(R.string.filter_one_condition, region) +
                getString(R.string.filter_two_condition, height, weight) +
                getString(R.string.filter_one_condition, age)
        } else {
            getString(R.string.filter_one_condition, region) +
                getString(R.string.filter_two_condition_comma, height, weight) +
                getString(R.string.filter_one_condition, age)
        }
    }

    /**
     * Describes a filter by which bounds differ from their defaults: only min changed uses
     * range_min, only max changed uses range_max, both changed uses min_to_max, and neither
     * changed gives "". Example: min 160 against default 140 with max at its default gives name +
     * range_min(160, unit). A null model compares null with null on both sides, so it gives "".
     */
    private fun formatFilterModel(filterModel: MatchFilterModel?): String {
        val isMinDefault = filterModel?.minValue == filterModel?.defaultMin
        val isMaxDefault = filterModel?.maxValue == filterModel?.defaultMax

        return if (!isMinDefault && isMaxDefault) {
            filterModel?.name + getString(R.string.range_min, filterModel?.minValue, filterModel?.unit)
        } else if (isMinDefault && !isMaxDefault) {
            filterModel?.name + getString(R.string.range_max, filterModel?.maxValue, filterModel?.unit)
        } else if (!isMinDefault && !isMaxDefault) {
            filterModel?.name + getString(R.string.min_to_max, filterModel?.minValue, filterModel?.maxValue, filterModel?.unit)
        } else ""
    }

    /**
     * Same rules as formatFilterModel, but without the name prefix. When both bounds changed, it
     * joins the separate min and max phrases with the comma template instead of using min_to_max.
     */
    private fun formatAge(filterModel: MatchFilterModel?): String {
        val isMinDefault = filterModel?.minValue == filterModel?.defaultMin
        val isMaxDefault = filterModel?.maxValue == filterModel?.defaultMax
        return if (!isMinDefault and isMaxDefault) {
            getString(R.string.range_min, filterModel?.minValue, filterModel?.unit)
        } else if (isMinDefault and !isMaxDefault) {
            getString(R.string.range_max, filterModel?.maxValue, filterModel?.unit)
        } else if (!isMinDefault and !isMaxDefault) {
            getString(
                R.string.filter_two_condition_comma, getString(R.string.range_min, filterModel?.minValue, filterModel?.unit),
                getString(R.string.range_max, filterModel?.maxValue, filterModel?.unit)
            )
        } else ""
    }

    /**
     * Fills all five prompt parts on every call, so prompts without a button pass null and do not
     * keep an old action.
     */
    private fun fillMatchFaultPrompt(image: Int, title: String, message: String?, actionButton: String? = null, action: (() -> Unit)? = null) {
        requireView().findViewById<MatchFaultPromptLayout>(R.id.matchFaultPromptLayout)
            .setPromptImage(image)
        requireView().findViewById<MatchFaultPromptLayout>(R.id.matchFaultPromptLayout)
            .setPromptTitle(title)
        requireView().findViewById<MatchFaultPromptLayout>(R.id.matchFaultPromptLayout)
            .setPromptMessage(message)
        requireView().findViewById<MatchFaultPromptLayout>(R.id.matchFaultPromptLayout)
            .setPromptActionButton(actionButton)
        requireView().findViewById<MatchFaultPromptLayout>(R.id.matchFaultPromptLayout).setPromptAction(action)
    }

    /**
     * Every branch needs getString, so nothing is filled without an attached context.
     * NotRealAvatar and any other type leave the prompt's contents unchanged.
     */
    private fun matchFaultPrompt(matchFaultType: MatchFaultTypes) {
        if (context == null) return
        when (matchFaultType) {
            MatchFaultTypes.NoLocationPermission -> {
                fillMatchFaultPrompt(
                    R.mipmap.error_location,
                    getString(R.string.unable_get_your_location),
                    getString(R.string.get_location_description),
                    getString(R.string.allow_access)
                ) {
                    // Opens the system location settings; userVisible re-checks the state on
                    // return.
                    context?.openLocationSettings()
                }
            }
            MatchFaultTypes.UnAvailableInternet -> {
                fillMatchFaultPrompt(
                    R.mipmap.unavailable_internet,
                    getString(R.string.unable_to_connect_to_server),
                    getString(R.string.internet_is_unavailable),
                    getString(R.string.reload)
                ) {
                    // Reload hides the prompt and goes back to searching with a new fetch.
                    requireView().findViewById<MatchFaultPromptLayout>(R.id.matchFaultPromptLayout).visibility = View.INVISIBLE
                    changeToSearchView()
                }
            }
            MatchFaultTypes.NoEligibleUsers -> {
                fillMatchFaultPrompt(
                    R.mipmap.search,
                    getString(R.string.no_eligible_users),
                    matchSettingResult?.let { getFilterCondition(it) } ?: "",
                    getString(R.string.modify_filter_condition)
                ) {
                    gotoFilterActivity()
                }
            }
            MatchFaultTypes.BrowsedAllUsers -> {
                // No action button: the prompt only informs.
                fillMatchFaultPrompt(
                    R.mipmap.search,
                    getString(R.string.browsed_all_users),
                    getString(R.string.renew_matching_new_users)
                )
            }
            MatchFaultTypes.MaintenanceServer -> {
                fillMatchFaultPrompt(
                    R.mipmap.repair,
                    getString(R.string.server_is_under_maintenance),
                    maintenanceServerMessage
                )
            }
            else -> {
            }
        }
    }

    /**
     * Opens the filter settings screen.
     */
    private fun gotoFilterActivity() {
        MatchFilterActivity.starter(context, true)
    }
}
