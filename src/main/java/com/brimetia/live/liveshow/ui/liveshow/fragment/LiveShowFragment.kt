/*
 * Drives the viewer-side screen of one live show: it fills the base fragment's view hooks, wires
 * up the buttons, and runs the gift-sending, comment, close and share flows. A show is loaded by
 * openLiveshow or refreshLiveShowInfo, whose results go through handleLiveshowResult into
 * liveShowModel and liveShowResult. updateLiveShowResult then copies the item id into liveShowId,
 * which gift sending and reporting need. initLiveEngine starts or reuses the stream engine, which
 * lives in the MiniLiveShow singleton rather than in the fragment. releaseliveshow and
 * releaseLiveEngine undo this so the fragment can be reused for another show.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.result.LiveShowResult
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.liveshow.activity.BaseLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowPagerActivity
import com.brimetia.live.liveshow.ui.liveshow.layout.ActivityLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ActorInfoLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ActorLiveInfoLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.AdBadgeLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowAnimationLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowCommentEditTextLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowPKWarLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowPkIconLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ShakeAnimationView
import com.brimetia.live.liveshow.ui.liveshow.listener.ZegoLiveCallbackAdapter
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.CommentMessageViewModel
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.LinkLiveModel
import com.brimetia.live.liveshow.ui.share.ShareMenuFragment
import com.brimetia.live.liveshow.ui.share.view.ShareKingTextView
import com.brimetia.live.liveshow.ui.share.view.ShareLinkTextView
import com.brimetia.live.liveshow.util.animation.CancelableAlphaAnimation
import com.brimetia.live.liveshow.view.barrage.BarrageView
import com.brimetia.live.liveshow.view.widget.GiftAnimationLayout
import com.brimetia.live.liveshow.view.widget.LiveGiftPickerLayout
import com.brimetia.live.liveshow.view.widget.SystemMessageAnimationLayout
import com.brimetia.live.liveshow.view.widget.UserEnterAnimationLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_live_show.*
import kotlinx.android.synthetic.main.fragment_live_show.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.billing.model.GiftModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.WebStarter
import quavarix.android.framework.ui.web.WebStyleEnum
import quavarix.android.framework.ui.web.WebStyleViewModel
import quavarix.android.framework.ui.web.event.PurchaseSuccessEvent
import quavarix.android.framework.util.setViewsMarginStatusBar
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.AlertLayout
import quavarix.android.framework.view.AppDialog
import quavarix.android.framework.view.ReportLayout
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout
import java.util.concurrent.atomic.AtomicInteger

class LiveShowFragment : BaseLiveShowFragment() {

    /**
     * Non-null only while a combo window for repeat-sending the last gift is open;
     * closeGiftPickerView uses this to decide whether to show the repeat button again.
     */
    private var continuousSendCountDownTimer: CountDownTimer? = null

    /**
     * Set only by updateLiveShowResult; while it is null, sendGift sends no request.
     */
    private var liveShowId: String? = null

    /**
     * Id attached to each gift request; it starts at a random value from 0 to 9999, grows by one
     * for each new gift sequence, and is reused while the same gift keeps being rushed.
     */
    private var atomicId = AtomicInteger((Math.random() * 10000).toInt())
    /**
     * Count of sends in the current rush sequence; it is reset to 1 when a new sequence starts.
     */
    private var rushCounter = 0

    /**
     * Read by the share menu to choose between requesting permissions and switching camera, and
     * returned by hasConnectRequest.
     */
    var isConnection = false

    /**
     * Last gift sent; it is cleared when the combo timer finishes or a different gift is sent,
     * which makes the next send start a new target id.
     */
    var lastGiftModel: GiftModel? = null

    private val cancelableAlphaAnimation = CancelableAlphaAnimation()


    /**
     * Backed by the MiniLiveShow singleton, so every fragment reads and writes the same engine;
     * setting it to null here clears it for all of them.
     */
    var zegoAVKit: ZegoLiveEntity?
        get() {
            return MiniLiveShow.get().zegoAVKit
        }
        private set(value) {
            MiniLiveShow.get().zegoAVKit = value
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_live_show, container, false)

    /**
     * initView must run before configCommentLayoutUI(false), which sets the comment button's
     * initial hint to the plain comment text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        bindEvent()
        configCommentLayoutUI(false)
    }

    /**
     * Pushes the top layouts below the status bar, then configures the ripple behind the
     * repeat-gift button: two circles that scale from 0.9 to 1.0 and fade from 1 to 0, with a
     * duration of 2500.
     */
    private fun initView() {
        activity?.let {
            setViewsMarginStatusBar(it, listOf(
                    broadcastLayout,
                    actorInfoLayout,
                    relativeLayout
            ))
        }

        displayLiveshowTitleView()


        waterView.circleCount = 2
        waterView.mScaleX = 0.9f
        waterView.mToScaleX = 1.0f

        waterView.mScaleY = 0.9f
        waterView.mToScaleY = 1.0f

        waterView.mAlpha = 1.0f
        waterView.mToAlpha = 0.0f
        waterView.duration = 2500L

    }

    override fun onResume() {
        super.onResume()
        // Refreshes the gift picker's balance on every resume.
        liveGiftPickerLayout.refreshBalance(null)
    }

    /**
     * The combo timer is cancelled first so that its onFinish cannot later change views that are
     * being torn down.
     */
    override fun onDestroyView() {
        stopContinuousSendFinishCountDownTimer()
        super.onDestroyView()
        barrageView.destroy()
    }

    /**
     * Each init* override hands one of this layout's views to the base fragment; a few also
     * configure the view before returning it.
     */
    override fun initFirstGiftAnimationLayout(): GiftAnimationLayout {
        return firstGiftAnimationLayout
    }

    override fun initSecondGiftAnimationLayout(): GiftAnimationLayout {
        return secondGiftAnimationLayout
    }

    override fun initBarrageView(): BarrageView {
        return barrageView
    }


    /**
     * The animation layout needs the host activity before the base fragment uses it.
     */
    override fun initAnimationLayout(): LiveShowAnimationLayout {
        animationLayout.initAnimation(activity)
        return animationLayout
    }

    override fun initViewerR2LEnterView(): UserEnterAnimationLayout {
        return viewerEnterR2LTextView
    }

    override fun initActorInfoView(): ActorInfoLayout {
        return actorInfoLayout
    }

    override fun initActorLiveInfoLayout(): ActorLiveInfoLayout {
        return actorLiveInfoLayout
    }

    override fun initViewerEnterView(): SystemMessageAnimationLayout {
        return viewerEnterTextView
    }


    /**
     * Comments scroll vertically; refreshCommentResult relies on this list when it scrolls to the
     * newest entry.
     */
    override fun initCommentRecyclerView(): RecyclerView {
        commentRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        return commentRecyclerView
    }

    /**
     * The audience row scrolls horizontally.
     */
    override fun initAudienceRecyclerView(): RecyclerView {
        audienceRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        return audienceRecyclerView
    }

    override fun initActivityView(): ActivityLayout {
        return activityLayout
    }

    override fun initLiveShowPKWarLayout(): LiveShowPKWarLayout {
        return liveShowPKWarLayout
    }

    override fun initShakeAnimationView(): ShakeAnimationView {
        shakeAnimationView.setShakeable(true)
        return shakeAnimationView
    }

    /**
     * Returns the frame that holds the left PK anchor's video texture.
     */
    override fun initTextureParentView(): RoundedFrameLayout? {
        Log.d("LiveShowFragment", "initTextureParentView leftPKAnchorFrameLayout:${leftPKAnchorFrameLayout}")
        return leftPKAnchorFrameLayout
    }




    override fun initLiveShowPkIconLayout(): LiveShowPkIconLayout {
        return liveShowPkIconLayout
    }

    override fun initAdBadgeLayout(): AdBadgeLayout {
        return adBadgeLayout
    }


    /**
     * Registers every click and touch handler; it is called once from onViewCreated after
     * initView.
     */
    private fun bindEvent() {
        // Closing the linked remote view asks the host activity to end the link, passing both
        // models held in its remoteModel.
        remoteView.closeRemoteView = {
            (activity as? BaseLiveShowActivity)?.apply {
                closeRemoteLive(remoteModel?.actorLiveModel, remoteModel?.remoteLiveModel)
            }
        }

        // Animated images are paused while the comment dialog is open; the dialog's dismiss
        // listener turns them back on.
        commentLayout.startCommentBtn.onSingleClick {
            LiveLogAction.logCommentClick(liveShowModel?.itemId, liveShowModel?.recommendId)
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.LiveShowRoom, "")

            animationLayout.apngImageSwitch(false)
            showCommentEditText()
        }

        activityLayout.onSingleClick {
            activityLayout.activityModel?.url?.let {
                showLiveShowWebView(it)
            }
        }

        moreBtn.onSingleClick {
            getMoreClickListener()
        }

        slideGuideLayout.findViewById<View>(R.id.iKnowIt).onSingleClick {
            slideGuideLayout.visibility = View.GONE
        }

        reportView.onSingleClick {
            LiveLogAction.logReportClick(liveShowModel?.itemId, liveShowModel?.recommendId)
            showReportDialog()
        }

        // Close flow: an OBS show hosted by the current user asks for confirmation unless the
        // summary is already showing. A viewer who does not follow the anchor is offered
        // follow-and-exit, up to five times in total, because the counter is kept in settings.
        // Example: a stored count of 4 shows the alert and saves 5; after that, close goes
        // straight to clickCloseLiveShowButtonEvent.
        closeLiveShowImageView.onSingleClick {
            val liveShow = liveShowModel ?: return@onSingleClick
            val user = liveShow.user ?: return@onSingleClick
            val closeLiveShowPopFollowAlertDialog = LocalStoreSettings.closeLiveShowPopFollowAlertDialog.get() ?: 0

            if (liveShow.isObsStream == true && user.me) {
                if (summaryForViewerLayout.visibility != View.VISIBLE) {
                    showCloseOBSLiveShowAlert()
                    return@onSingleClick
                }
            }

            if (!user.aloha && !user.me && closeLiveShowPopFollowAlertDialog < 5) {
                showCloseLiveShowAlert()
                LocalStoreSettings.closeLiveShowPopFollowAlertDialog.set(closeLiveShowPopFollowAlertDialog + 1)
            } else {
                clickCloseLiveShowButtonEvent()
            }
        }

        // Opening the picker hides the menu, comment list, repeat button and ripple;
        // sendGiftFunction or closeGiftPickerView restores them.
        liveShowGiftButtonLayout.onSingleClick {

            LiveLogAction.logGiftClick(liveShowModel?.itemId, liveShowModel?.recommendId)

            liveShowModel?.let { liveShowModel ->
                val id = liveShowModel.itemId
                val userId = liveShowModel.user.userId()
                val userLevel = liveShowModel.user.anchorLevel
                val userName = liveShowModel.user.nickname

                // The local user's viewer level is logged alongside the anchor's data.
                val User: UserModel? = LocalStoreSettings.localUser.get()
                val visitorLevel = User?.viewerLevel

                SensorsLiveShowLog.giftButtonClick(id, userId, userLevel, userName, visitorLevel, isPKing)
            }

            menuLayout.visibility = View.INVISIBLE
            commentRecyclerView.visibility = View.INVISIBLE
            continuousSendGiftBtn.visibility = View.INVISIBLE
            waterView.visibility = View.INVISIBLE
            liveGiftPickerLayout.showByAnimator(liveShowId, liveShowModel?.recommendId)
        }

        shareBtn.onSingleClick {
            LiveLogAction.logShareBtnClick(liveShowModel?.itemId, false, liveShowModel?.recommendId)
            (activity as? BaseLiveShowActivity)?.showShareDialog()
        }

        // Each repeat tap calls sendGift directly with the gift currently checked in the picker;
        // the second callback does nothing.
        continuousSendGiftBtn.setContinuousClickListener({
            sendGift(LiveGiftPickerLayout.checkedGift)
        }, {
        })

        actorInfoLayout.addUserAvatarClickCallback {
            val liveShowModel = liveShowModel ?: return@addUserAvatarClickCallback
            val user = liveShowModel.user ?: return@addUserAvatarClickCallback
            showMiniProfile(user)
        }

        // The follow click is logged with the activity's liveShowModel rather than the fragment's.
        actorInfoLayout.setFollowClickCallback {
            val activity = activity as? BaseLiveShowActivity ?: return@setFollowClickCallback
            val liveShowModel = activity.liveShowModel ?: return@setFollowClickCallback
            val matchType = if (liveShowModel.pkingInfo != null) {
                ""
            } else if (!liveShowModel.connectLive.isNullOrEmpty()) {
                ""
            } else {
                ""
            }

            SensorsMatchLog.liveShowAlohaClick(liveShowModel.user.userId(), "", matchType)
        }

        // A send from the picker hides the picker and restores the menu and comment list, then
        // checks the balance, which may show a purchase dialog instead of sending.
        liveGiftPickerLayout.sendGiftFunction = { model ->
            liveGiftPickerLayout.hideByAnimator()
            menuLayout.visibility = View.VISIBLE
            commentRecyclerView.visibility = View.VISIBLE

            checkBalance(model)
        }

        // Keeps the comment button's hint in step with the barrage checkbox.
        commentLayout.openBarrageChk.setOnCheckedChangeListener { _, isChecked ->
            configCommentLayoutUI(isChecked)
        }



        // A touch on the container closes the picker if it is open, otherwise the web fragment.
        // The touch is consumed only when one of them actually closed, so other touches still
        // reach the views below.
        closeContainerLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                closeGiftPickerView() || closeWebFragment()
            } else {
                false
            }
        }

    }

    /**
     * Follow alert: the positive button is handled by CloseLiveShowAlertClickListener, and the
     * negative button leaves without following.
     */
    private fun showCloseLiveShowAlert() {

        val titleTextView = TextView(context)
        titleTextView.gravity = Gravity.CENTER
        titleTextView.text = getString(R.string.aloha_the_anchor_not_getting_lost)
        titleTextView.setTextColor(0xff404040.toInt())
        titleTextView.textSize = 16f
        titleTextView.setPadding(0, titleTextView.context.dpToPx( 20), 0, titleTextView.context.dpToPx( 10))
        titleTextView.setLineSpacing(8f, 1f)

        createAndShow(
                AlertDialogExtension.createBuilder(context)
                        .setCustomTitle(titleTextView)
                        .setPositiveButton(R.string.follow_and_exit, CloseLiveShowAlertClickListener(this))

                        .setNegativeButton(R.string.quit) { _, _ ->
                            clickCloseLiveShowButtonEvent()
                        }
        )
    }

    /**
     * Confirms ending an OBS show; cancelling leaves the show running.
     */
    private fun showCloseOBSLiveShowAlert() {
        val titleTextView = TextView(context)
        titleTextView.gravity = Gravity.CENTER
        titleTextView.text = getString(R.string.liveshow_finish_confirm_title)
        titleTextView.setTextColor(0xff404040.toInt())
        titleTextView.textSize = 16f
        titleTextView.setPadding(0, titleTextView.context.dpToPx( 20), 0, titleTextView.context.dpToPx( 10))
        titleTextView.setLineSpacing(8f, 1f)

        createAndShow(
                AlertDialogExtension.createBuilder(context)
                        .setCustomTitle(titleTextView)
                        .setPositiveButton(R.string.liveshow_finish_confirm) { _, _ ->
                            clickCloseLiveShowButtonEvent()
                        }

                        .setNegativeButton(R.string.liveshow_finish_cancel) { _, _ ->
                        }
        )
    }

    /**
     * Logs the watch time from MiniLiveShow, clears the recorded enter method, then leaves through
     * the activity's back handling.
     */
    fun clickCloseLiveShowButtonEvent() {
        LiveLogAction.logLeaveClick(liveShowModel?.itemId, false, MiniLiveShow.get().getWatchLiveShowTime(), liveShowModel?.recommendId)

        MiniLiveShow.get().enterMethod = ""
        activity?.onBackPressed()
    }


    /**
     * Opens a bottom dialog for typing a comment and returns early if the fragment is detached.
     * The animation queue is cleared first.
     */
    private fun showCommentEditText() {
        val context = context ?: return

        animationLayout.clearAnimationList()

        val view = LiveShowCommentEditTextLayout(context)

        //动态控制弹幕开关
        val barrageEnabled = liveShowModel?.barrageEnabled
        // The dialog starts from the current state of the barrage checkbox.
        val b = commentLayout.openBarrageChk.isChecked
        view.configInitializeLayout(barrageEnabled, b, liveShowModel?.barrageHintText, {
            configCommentLayoutUI(it)
        }, submit@{
            // On submit, the main checkbox is copied from the dialog's own switch only when they
            // differ, because setting it fires the change listener and rewrites the button hint.
            if (commentLayout.openBarrageChk.isChecked != view.findViewById<CompoundButton>(R.id.openBarrageSwitch).isChecked) {
                commentLayout.openBarrageChk.isChecked = view.findViewById<CompoundButton>(R.id.openBarrageSwitch).isChecked
            }
            CommentSendFunction(this, view).invoke(it)
        })

        // The dialog's window is adjusted after show(): it is pinned to the bottom, stretched to
        // full width with wrap-content height, and given a white background.
        val dialog = AlertDialogExtension.createBuilder(context).setView(view).create()
        dialog.setOnDismissListener {
            animationLayout.apngImageSwitch(true)
        }
        dialog.setOnShowListener(CommentEditTextShowListener(this, view))
        dialog.show()
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(-1, -2)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    /**
     * With barrage on, the button shows the show's barrage hint text, which may be null; otherwise
     * it shows the default prompt. Setting the checkbox to its current value does not fire the
     * listener again.
     */
    private fun configCommentLayoutUI(isBarrage: Boolean) {
        commentLayout.openBarrageChk.isChecked = isBarrage
        commentLayout.startCommentBtn.text = if (isBarrage) {
            liveShowModel?.barrageHintText
        } else {
            getString(R.string.click_to_post_comment)
        }
    }

    /**
     * A purchase prompt appears only when the cached balance is below the price and no free chance
     * is left. Example: balance 50, price 100 and freeChance 1 sends the gift and uses up the free
     * chance. The purchase button opens the pay URL from the cached constants only when each step
     * of that chain is present.
     */
    private fun checkBalance(giftModel: GiftModel) {
        if (LocalStore.balanceCache < giftModel.price && giftModel.freeChance <= 0) {
            if (activity != null) {
                val builder = AlertDialogExtension.createBuilder(context)
                        .setMessage(R.string.liveshow_need_purchase)
                        .setPositiveButton(R.string.liveshow_confirm_purchase) { _, _ ->
                            val result = LocalStoreSettings.constantsResult.get()
                            result?.let {
                                it.urlModel?.let {
                                    it.urlPurchasePay?.let {
                                        WebStarter.starter(activity, it, WebStyleViewModel(WebStyleEnum.BottomToTopStyle))
                                    }
                                }
                            }

                        }
                        .setNegativeButton(R.string.liveshow_cancel_purchase, null)
                createAndShow(builder)
            }
        } else {
            sendGift(giftModel)
        }
    }

    /**
     * Does nothing when no gift is checked. Example with atomicId at 500: sending gift A gives
     * target 501 and counter 1; a second A with rushEnable reuses 501 with counter 2; sending B
     * then gives 502 and counter 1.
     */
    private fun sendGift(giftModel: GiftModel?) {
        if (giftModel == null) return
        // A free chance is used up on every send and never goes below zero; the picker is told so
        // it can redraw the gift.
        giftModel.freeChance = Math.max(0, giftModel.freeChance - 1)
        liveGiftPickerLayout.notifyGiftFreeChangeChange(giftModel)

        val isRush = TextUtils.equals(giftModel.itemId, lastGiftModel?.itemId) && giftModel.rushEnable

        val targetId = if (isRush) {
            rushCounter++
            atomicId.get()
        } else {
            rushCounter = 1
            atomicId.incrementAndGet()
        }

        // Switching to a different gift ends the combo, which stops its timer and hides the repeat
        // button. Sending the same gift keeps the combo whether or not the gift allows rushing.
        val isContinuousSend = TextUtils.equals(giftModel.itemId, lastGiftModel?.itemId)
        if (!isContinuousSend) {
            lastGiftModel = null
            stopContinuousSendFinishCountDownTimer()
        }
        lastGiftModel = giftModel

        // The success and error consumers receive the same gift, target id and rush flag that were
        // sent.
        liveShowId?.let {
            val disposable = networkStore.liveShowService.liveGift(it, giftModel.itemId, targetId, isRush)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LiveShowFragmentSendGiftConsumer(it, giftModel, targetId, isRush, this),
                            LiveShowFragmentSendGiftErrorConsumer(giftModel, targetId, isRush, this))
            addDisposable(disposable)
        }
    }

    /**
     * Restarts the combo window from 30 each time, cancelling any earlier timer. It runs for 3300
     * with ticks of 100; the first tick shows 30, and the text then counts down to 0, where it is
     * held until finish. On finish, the combo ends: lastGiftModel is cleared, the repeat button
     * and ripple are hidden, and the menu returns.
     */
    fun startContinuousSendFinishCountDownTimer() {
        var count = 30
        continuousSendCountDownTimer?.cancel()

        continuousSendGiftTextView.text = "($count"
        continuousSendCountDownTimer = object : CountDownTimer(3300, 100) {

            override fun onFinish() {
                lastGiftModel = null
                continuousSendGiftBtn.visibility = View.INVISIBLE
                waterView.visibility = View.INVISIBLE
                menuLayout.visibility = View.VISIBLE
                continuousSendCountDownTimer = null
            }

            override fun onTick(tickTime: Long) {

                // count is shown and then decremented; the lower limit stops the display from
                // going negative on the extra ticks.
                continuousSendGiftTextView.text = "(${Math.max(0, count--)}"

            }

        }
        continuousSendCountDownTimer?.start()
    }

    /**
     * Also hides the repeat button; clearing the field marks the combo window as closed for
     * closeGiftPickerView.
     */
    fun stopContinuousSendFinishCountDownTimer() {
        continuousSendGiftBtn.visibility = View.INVISIBLE
        continuousSendCountDownTimer?.cancel()
        continuousSendCountDownTimer = null
    }

    fun startPlatTransitionWebp() {
        animationLayout.startPlatTransitionWebp()
    }

    /**
     * Needs the cached constants for the report types and an attached activity; without either
     * nothing is shown.
     */
    private fun showReportDialog() {
        val result = constants ?: return
        val mActivity = activity ?: return
        val window = mActivity.window
        val dialog = AppDialog.fromWindow(window)
        val reportLayout = ReportLayout(mActivity, result.reportType, dialog, liveShowId, null, liveShowModel?.recommendId)
        dialog.setContent(reportLayout)
                .withPosition(1)
                .show()
    }

    /**
     * Returns true only if the picker was open and is now hidden. When a combo is still counting
     * down, the repeat button and ripple are shown again so the user can keep tapping.
     */
    private fun closeGiftPickerView(): Boolean {
        if (liveGiftPickerLayout.isShow) {
            liveGiftPickerLayout.hideByAnimator()
            menuLayout.visibility = View.VISIBLE
            commentRecyclerView.visibility = View.VISIBLE
            if (continuousSendCountDownTimer != null) {
                continuousSendGiftBtn.visibility = View.VISIBLE
                waterView.visibility = View.VISIBLE
                menuLayout.visibility = View.VISIBLE
            }
        } else {
            return false
        }
        return true
    }

    /**
     * Each closer runs only if the one before it had nothing to close, so one back press closes at
     * most one overlay.
     */
    fun onBackPress(): Boolean {
        return closeGiftPickerView() || closeWebFragment() || closeMiniProfile()
    }

    override fun initBadgeView(): AHImageView {
        return actorMedalImageView
    }

    /**
     * Fills the picker with the result's gifts, shows the show's info layouts, and records
     * liveShowId; nothing changes while liveShowResult is null.
     */
    override fun updateLiveShowResult() {
        super.updateLiveShowResult()
        liveShowResult?.let {
            liveGiftPickerLayout.addGifts(it.giftList)
            val m = it.liveShow
            menuLayout.visibility = View.VISIBLE

            actorInfoLayout.visibility = View.VISIBLE
            actorLiveInfoLayout.visibility = View.VISIBLE
            liveShowPkIconLayout.visibility = View.VISIBLE

            liveShowTitleLayout.visibility = View.VISIBLE

            liveShowId = m.itemId
        }
    }


    /**
     * Switches to the end-of-show summary with the given message, hides the stream mask and the
     * report button, and stops playing and publishing on the shared engine.
     */
    fun showSummaryLayout(resId: Int) {
        actorInfoLayout.visibility = View.VISIBLE
        actorLiveInfoLayout.visibility = View.VISIBLE
        summaryForViewerLayout.visibility = View.VISIBLE
        summaryForViewerLayout.configLiveStatePrompt(resId)
        liveshowstreamMask.visibility = View.INVISIBLE
        reportView.visibility = View.INVISIBLE

        zegoAVKit?.stopPlayAllStream()
        zegoAVKit?.stopPublishStream()
    }

    fun isSummaryLayoutVisibility(): Boolean {
        return summaryForViewerLayout!!.visibility == View.VISIBLE
    }

    /**
     * Hides the stream mask so the error layout is not covered by it.
     */
    fun showNetworkErrorLayout() {
        netWorkErrorLayout.visibility = View.VISIBLE
        liveshowstreamMask.visibility = View.INVISIBLE
    }

    /**
     * Returns the fragment to a blank state: the mask is shown, the info layouts are hidden,
     * models, comments and the activity's remote link are cleared, the PK stream id is cleared,
     * and the combo is stopped. Streams are stopped and the shared engine reference is dropped,
     * but the channel is not logged out as it is in releaseLiveEngine.
     */
    fun releaseliveshow() {
        summaryForViewerLayout.visibility = View.INVISIBLE
        netWorkErrorLayout.visibility = View.INVISIBLE

        menuLayout.visibility = View.INVISIBLE


        actorInfoLayout.visibility = View.INVISIBLE
        actorLiveInfoLayout.visibility = View.INVISIBLE

        liveShowPkIconLayout.visibility = View.INVISIBLE
        liveShowTitleLayout.visibility = View.INVISIBLE
        liveShowModel = null
        liveCommentAdapter.modelList.clear()
        liveCommentAdapter.notifyDataSetChanged()

        liveshowstreamMask.visibility = View.VISIBLE

        zegoAVKit?.stopPlayAllStream()
        zegoAVKit?.stopPublishStream()

        liveShowResult = null

        (activity as? BaseLiveShowActivity)?.remoteModel = null
        remoteView.visibility = View.GONE

        MiniLiveShow.get().pkStreamId = null
        stopContinuousSendFinishCountDownTimer()
        zegoAVKit = null
    }

    /**
     * Stops all streams, logs out of the channel, and then clears the shared engine.
     */
    fun releaseLiveEngine() {
        zegoAVKit?.stopPlayAllStream()
        zegoAVKit?.stopPublishStream()
        zegoAVKit?.logoutChannel()
        zegoAVKit = null
    }

    /**
     * Only the first result, while liveShowResult is still null, is saved into the arguments and
     * the activity and sets the picker balance. Every result refreshes the comments, the PK
     * layout, liveShowModel, the barrage checkbox's visibility, and the activity's remote state.
     */
    fun handleLiveshowResult(liveShowResult: LiveShowResult?) {
        AlertLayout.hideLoading(activity?.window)
        liveShowResult?.let {
            refreshCommentResult(it)
            val liveShow = it.liveShow

            if (this.liveShowResult == null) {
                val args = Bundle()
                args.putModel(it)
                args.putModel(liveShow)
                liveGiftPickerLayout.refreshBalance(it.balance)
                this.liveShowResult = it
                arguments = args
                (activity as? BaseLiveShowActivity)?.liveShowResult = it
            }
            initLiveShowPKWarWrapper(it.liveShow, it.pkLiveShow, it.pkIcon, true)

            liveShowModel = liveShow

            commentLayout.openBarrageChk.visibility = if (liveShow.barrageEnabled) View.VISIBLE else View.GONE

            (activity as? LiveShowPagerActivity)?.notifyRemoteChange(liveShow, false)
        }
    }

    /**
     * The two listed result codes show the summary with their own messages, and the second also
     * releases the engine. The trailing block, passed as the last argument to handle, shows the
     * network error layout.
     */
    private fun handleLiveshowresultError(it: Throwable?) {
        AlertLayout.hideLoading(activity?.window)
        ResultErrorHandler.handle(it, activity, mapOf(
                200604 to { _: String? ->
                    showSummaryLayout(R.string.live_show_is_over)
                },
                200627 to { _: String? ->
                    showSummaryLayout(R.string.cannot_watch_this_live)
                    releaseLiveEngine()
                }
        )) {
            showNetworkErrorLayout()
        }
    }

    /**
     * The report button is shown before the model check, so it appears even when there is no
     * model. With a model, the remote link is restored, the info layouts are bound, the viewer
     * list is loaded, and the full show data is requested.
     */
    fun openLiveshow() {
        reportView.visibility = View.VISIBLE
        Log.i("openLiveshow", "=========================")
        val liveShowModel = liveShowModel
        if (liveShowModel == null) {
            return
        }

        (activity as? BaseLiveShowActivity)?.remoteModel?.let {
            //连麦的情况
            initRemoteLive(it)
        }

        actorLiveInfoLayout.liveShowModel = liveShowModel
        actorInfoLayout.liveShowModel = liveShowModel
        displayLiveshowTitleView()



        viewerListWrapper.getData()

        val disposable = networkStore.liveShowService.liveView(liveShowModel.itemId, liveShowModel.recommendId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleLiveshowResult(it)
                }, {
                    handleLiveshowresultError(it)
                })
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * action runs only after a successful response has been handled; on error the network error
     * path is taken and action is skipped.
     */
    fun refreshLiveShowInfo(action: (() -> Unit)? = null) {
        val liveShowModel = liveShowModel ?: return
        val disposable = networkStore.liveShowService.liveInfo(liveShowModel.itemId, liveShowModel.recommendId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    handleLiveshowResult(it)
                    action?.invoke()
                }, {
                    handleLiveshowresultError(it)
                })
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Fetches only comments, passing true as the third liveView argument; errors are ignored.
     */
    fun refreshLiveComment(itemId: String?, recommendId: String?) {
        if (itemId == null) {
            return
        }
        val disposable = networkStore.liveShowService.liveView(itemId, recommendId, true)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ liveShowResult ->
                    refreshCommentResult(liveShowResult)
                }, {
                })
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Example: 5 recent comments with 2 barrages replace the list with 3 entries and send 2 to the
     * barrage view; if all 5 are barrages, the list keeps its old contents.
     */
    private fun refreshCommentResult(liveShowResult: LiveShowResult) {
        liveShowResult.recentComments?.run {
            filter {
                !it.barrage
            }.map {
                CommentMessageViewModel(it)
            }.takeIf {
                it.size > 0
            }?.also {
                liveCommentAdapter.modelList.clear()
                liveCommentAdapter.modelList.addAll(it)
                liveCommentAdapter.notifyDataSetChanged()
                commentRecyclerView.scrollToPosition(liveCommentAdapter.modelList.lastIndex)
            }
        }

        val animationModelList = liveShowResult.recentComments
        animationModelList?.forEach {
            if (it.barrage) {
                barrageView.addBarrage(it)
            }
        }

        liveShowResult.giftPackageAnimationKey?.let {
            liveShowGiftButtonLayout.configGiftBtnWebpGuideAnimation(true, it)
        }

        val liveShow = liveShowResult.liveShow
        // The returned show takes the recommend id from the current model before it is bound to
        // the info layouts.
        liveShow.recommendId = liveShowModel?.recommendId

        actorInfoLayout.liveShowModel = liveShow
        actorLiveInfoLayout.liveShowModel = liveShow

    }

    /**
     * Reports the start of publishing with the stream id from the pager activity; the response and
     * any error are ignored.
     */
    fun streamPublishSuccess() {
        Log.i("initLiveEngine", "主播 streamPublishSuccess")

        val streamId = (activity as? LiveShowPagerActivity)?.findPublishLiveId()

        liveShowModel?.itemId?.let {
            val disposable = networkStore.liveShowService.connectStartPublish(it, streamId)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, {
                    })
            disposable?.let {
                addDisposable(it)
            }
        }
    }

    /**
     * updateLiveShowResult runs first so liveShowId is set. An existing shared engine is pointed
     * at this fragment's video view and the stored PK stream is resumed. Otherwise a new instance
     * is created, logged in with a callback and started, but only when a model exists. The result
     * is null when there is neither an engine nor a model.
     */
    fun initLiveEngine(): ZegoLiveEntity? {
        updateLiveShowResult()

        if (zegoAVKit != null) {
            val liveShowModel = liveShowModel
            if (liveShowModel != null) {
                val streamId = liveShowModel.streamId
                if (streamId != null) {
                    zegoAVKit?.stopPlayAllStream()
                    zegoAVKit?.startPlayStream(streamId, videoView)
                    initLiveShowPkStream(MiniLiveShow.get().pkStreamId)
                }
            }

            return zegoAVKit
        }

        val liveShowModel = liveShowModel
        if (liveShowModel != null) {
            zegoAVKit = ZegoLiveEntity.shareInstance()
            zegoAVKit?.loginChannel(liveShowModel, LiveShowFragmentInitLiveEngineCallback(liveShowModel, this))
            zegoAVKit?.startPlayStream(liveShowModel.streamId, videoView)
            initLiveShowPKWarWrapper(liveShowModel, liveShowResult?.pkLiveShow, liveShowResult?.pkIcon, true)
        }

        return zegoAVKit
    }

    /**
     * A null model hides the remote view, but config still receives it.
     */
    fun initRemoteLive(remoteModel: LinkLiveModel?) {
        Log.d("initLiveEngine8", "fragment initRemoteLive remoteModel ${remoteModel == null} ")
        if (remoteModel == null) {
            remoteView.visibility = View.GONE
        } else {
            remoteView.visibility = View.VISIBLE
        }

        remoteView.config(remoteModel)
    }

    /**
     * Any running fade is stopped before the title is rebound, so the new title starts its
     * animation from the beginning.
     */
    private fun displayLiveshowTitleView() {
        cancelableAlphaAnimation.stopAlphaAnimation(liveShowTitleLayout)
        liveShowTitleLayout.liveShowModel = liveShowModel
        cancelableAlphaAnimation.startAlphaAnimation(liveShowTitleLayout, 200, 5000)
    }

    fun liveshowstreamMaskGone() {
        liveshowstreamMask?.visibility = View.GONE
    }

    /**
     * Posted to the main looper, so the view may already be gone when it runs, hence the null
     * check. The guide is shown only if the stored flag is not yet true, and the flag is then set,
     * so it appears once.
     */
    fun displayLiveshowSlideGuideLayout() {
        Handler(Looper.getMainLooper()).post(Runnable {
            if (slideGuideLayout != null) {
                if (LocalStoreSettings.liveShowViewPagerGuide.get() != true) {
                    slideGuideLayout.visibility = View.VISIBLE
                }
                LocalStoreSettings.liveShowViewPagerGuide.set(true)
            }
        })
    }


    /**
     * Builds the share menu with a rank view that opens the top-rank URL for this show. A link
     * view is added only when the anchor allows connecting; it requests permissions when not
     * connected and switches the camera when connected.
     */
    private fun getMoreClickListener() {

        val fragment = ShareMenuFragment.newInstance(true, true, false, "")

        fragment.addSecondLineChildView(ShareKingTextView(context, true) {

            constants?.let {
                LiveLogAction.logRankCrownClick(liveShowModel?.itemId, liveShowModel?.recommendId)
                showLiveShowWebView(it.urlModel?.urlLiveShowTopRank + liveShowModel?.itemId)
            }
            fragment.dismiss()
        })
        liveShowResult?.let {
            it.liveShow?.takeIf { it.anchorCanConnectLive }?.also {
                fragment.addSecondLineChildView(ShareLinkTextView(context, true, isConnection) {
                    val activity = activity
                    if (activity is LiveShowPagerActivity) {
                        if (!isConnection) {
                            (activity as? LiveShowPagerActivity)?.requestPermissions()
                        } else {
                            (activity as? LiveShowPagerActivity)?.changeCamera()
                        }
                    }
                    fragment.dismiss()
                })
            }
        }
        activity?.let {
            fragment.show(it.supportFragmentManager, ShareMenuFragment::class.java.simpleName)
        }
    }

    fun hasConnectRequest(): Boolean {
        return isConnection
    }

    /**
     * The sticky event is removed once handled so it is not delivered again; the balance comes
     * from the stored local user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: PurchaseSuccessEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        val User: UserModel? = LocalStoreSettings.localUser.get()
        User?.let {
            liveGiftPickerLayout.refreshBalance(it.balance)
        }
    }

    /**
     * Starts the PK stream only when a stream id is present.
     */
    private fun initLiveShowPkStream(streamId: String?) {
        if (streamId != null) {
            initLiveShowPKWarLayout().startLiveShowPkStream(zegoAVKit, streamId)
        }
    }
}
