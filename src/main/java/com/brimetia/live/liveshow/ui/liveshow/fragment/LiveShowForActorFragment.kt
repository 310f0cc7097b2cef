/*
 * The broadcaster's side of a live show: it hands concrete views to the init hooks of
 * BaseLiveShowFragment, wires the camera, beauty, mirror, share and connect controls, and reports
 * shares to the server. newInstance stores the show data in the arguments, and onViewCreated reads
 * it back before the start-live log and the super call. Shares reach shareBack three ways: the
 * ShareBuilder callback, a successful sticky ShareResultEvent, and every onResume. Connector
 * messages for this show that carry a connect request update the hand-raise badge through
 * shakeWrapper. All other messages go to the base handler.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.annotation.SuppressLint
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.aloapp.wxapi.event.ShareResultEvent
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.connector.NewLiveConnectRequestConnectorMessage
import com.brimetia.live.liveshow.data.live.result.LiveShowResult
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.ui.liveshow.activity.BaseLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowForActorActivity
import com.brimetia.live.liveshow.ui.liveshow.layout.ActivityLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ActorInfoLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ActorLiveInfoLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.AdBadgeLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowAnimationLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowPKWarLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowPkIconLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ShakeAnimationView
import com.brimetia.live.liveshow.view.barrage.BarrageView
import com.brimetia.live.liveshow.view.widget.GiftAnimationLayout
import com.brimetia.live.liveshow.view.widget.SystemMessageAnimationLayout
import com.brimetia.live.liveshow.view.widget.UserEnterAnimationLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_live_show_for_actor.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.setViewsMarginStatusBar
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

class LiveShowForActorFragment : BaseLiveShowFragment() {
    /**
     * Assigned only in onCreate, and only when a local user is stored and an activity is attached.
     * Reading it in any other case throws UninitializedPropertyAccessException.
     */
    lateinit var shareBuilder: ShareBuilder

    companion object {
        fun newInstance(liveShowResult: LiveShowResult): LiveShowForActorFragment {
            val fragment = LiveShowForActorFragment()
            val args = Bundle()
            // Both the LiveShow and its wrapping LiveShowResult are stored. onViewCreated reads
            // back only the LiveShowResult, by its class.
            args.putModel(liveShowResult.liveShow)
            args.putModel(liveShowResult)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the comment adapter as the actor's before any view is created.
        liveCommentAdapter.forActor = true
        val userModel = LocalStoreSettings.localUser.get()
        if (userModel != null) {
            activity?.let {
                shareBuilder = ShareBuilder(
                    userModel.shareLink, userModel.shareTitle, userModel.shareContent,
                    userModel.avatarImage, it, userModel.userId()
                )
                // A share finished through the builder reports back the same way as a
                // ShareResultEvent does.
                shareBuilder.shareCallback = { shareBack() }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null container no view is inflated and the fragment has no view.
        return container?.appInflate(R.layout.fragment_live_show_for_actor)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Filled in before the start-live log below so that the log has the show's id, user and
        // level to record.
        liveShowResult = arguments?.getModel(LiveShowResult::class.java)

        liveShowResult?.let {
            SensorsLiveShowLog.startLive(it.liveShow.itemId, it.liveShow.user.userId() ,
                it.liveShow.user.nickname,it.liveShow.user.anchorLevel
            )
        }
        super.onViewCreated(view, savedInstanceState)
        liveShowResult?.let {
            initLiveShowPKWarWrapper(it.liveShow, null, it.pkIcon, false)
        }
        fillView()
        bindEvent()
        activity?.let {
            setViewsMarginStatusBar(
                it, listOf(
                    cancelImageView,
                    actorInfoLayout,
                    remoteViewFake
                )
            )
        }
        viewerListWrapper.getData()
        // The mirror button shows the stored mirror setting only while the front camera is active.
        // A missing stored value counts as off.
        if ((activity as? LiveShowForActorActivity)?.frontCamera == true) {
            mirrorBtn.isSelected = (LocalStoreSettings.liveMirrorOpen.get() ?: false)
        }

    }

    override fun initFirstGiftAnimationLayout(): GiftAnimationLayout {
        // Each init hook flags its view as the actor's and returns the synthetic view from the
        // layout.
        firstGiftAnimationLayout.forActor = true
        return firstGiftAnimationLayout
    }

    override fun initSecondGiftAnimationLayout(): GiftAnimationLayout {
        secondGiftAnimationLayout.forActor = true
        return secondGiftAnimationLayout
    }

    override fun initBarrageView(): BarrageView {
        barrageView.isForActor = true
        return barrageView
    }

    override fun initAnimationLayout(): LiveShowAnimationLayout {
        animationLayout.initAnimation(activity)
        return animationLayout
    }

    override fun initActorInfoView(): ActorInfoLayout {
        return actorInfoLayout
    }

    override fun initActorLiveInfoLayout(): ActorLiveInfoLayout {
        return actorLiveInfoLayout
    }

    override fun initViewerEnterView(): SystemMessageAnimationLayout = viewerEnterTextView

    override fun initViewerR2LEnterView(): UserEnterAnimationLayout = viewerEnterR2LTextView

    override fun initCommentRecyclerView(): RecyclerView {
        commentRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        return commentRecyclerView
    }

    override fun initActivityView(): ActivityLayout = activityLayout

    override fun initAudienceRecyclerView(): RecyclerView {
        audienceRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        return audienceRecyclerView
    }

    override fun initLiveShowPKWarLayout(): LiveShowPKWarLayout {
        return liveShowPKWarLayout
    }

    override fun initShakeAnimationView(): ShakeAnimationView {
        // Shaking is turned off on the broadcaster's screen.
        shakeAnimationView.setShakeable(false)
        return shakeAnimationView;
    }

    override fun initBadgeView(): AHImageView {
        return actorMedalImageView
    }

    override fun initTextureParentView(): RoundedFrameLayout? {
        // The texture parent comes from the host activity. The result is null unless that host is
        // a LiveShowForActorActivity.
        return (activity as? LiveShowForActorActivity)?.getTextureParentView()
    }

    override fun initLiveShowPkIconLayout(): LiveShowPkIconLayout {
        return liveShowPkIconLayout
    }

    override fun initAdBadgeLayout(): AdBadgeLayout {
        return adBadgeLayout
    }

    /**
     * Back is consumed if a mini profile or a web fragment was closed. Because of the
     * short-circuit, the web fragment is checked only when no mini profile was open.
     */
    fun onBackPress(): Boolean = closeMiniProfile() || closeWebFragment()

    fun fillView() {
        // A device reporting one camera gets INVISIBLE, which hides the switch button but keeps
        // its layout space. Two or more cameras show it.
        changeCameraBtn.visibility = if (Camera.getNumberOfCameras() < 2) View.INVISIBLE else View.VISIBLE
        liveShowResult?.liveShow?.let {
            // The connect entry is removed from layout entirely unless the show allows the anchor
            // to connect.
            connectLayout.visibility = if (!it.anchorCanConnectLive) View.GONE else View.VISIBLE
        }

    }

    fun bindEvent() {
        cancelImageView.onSingleClick {
            LiveLogAction.logLeaveClick(liveShowModel?.itemId, true)
            activity?.onBackPressed()
        }

        changeCameraBtnLayout.onSingleClick {
            // The button's selected state flips before the activity switches the camera, so the
            // button tracks each tap.
            changeCameraBtn.isSelected = !changeCameraBtn.isSelected
            (activity as LiveShowForActorActivity).changeCamera()
        }
        // Tapping the layout toggles the checkbox, which fires the listener below. Both paths
        // therefore go through one handler.
        beautyBtnLayout.onSingleClick { beautyBtn.isChecked = !beautyBtn.isChecked }
        beautyBtn.setOnCheckedChangeListener { _, isChecked ->
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.LiveShowRoom ,"美颜开关")
            val temp = (activity as LiveShowForActorActivity).zegoAVKit
                // When the activity has no zegoAVKit, the switch changes state but beautifying is
                // not touched.
                temp?.enableBeautifying(isChecked)
        }

        topRankBtnLayout.onSingleClick {
            constants?.let {
                LiveLogAction.logCommentClick(liveShowModel?.itemId, liveShowModel?.recommendId)
                // The top-rank page URL is the configured base URL with the show's item id
                // appended. Nothing happens until constants are loaded.
                val url = it.urlModel?.urlLiveShowTopRank + liveShowModel?.itemId
                showLiveShowWebView(url)
            }
        }

        activityLayout.onSingleClick {
            activityLayout.activityModel?.url?.let { showLiveShowWebView(it) }
        }
        shareBtnLayout.onSingleClick {
            LiveLogAction.logShareBtnClick(liveShowModel?.itemId, true)
            (activity as? BaseLiveShowActivity)?.showShareDialog()
        }
        connectLayout.onSingleClick {
            (activity as? LiveShowForActorActivity)?.showUserPicker()
        }

        // The listener returns closeWebFragment's result, so a touch is consumed only when a web
        // fragment was actually closed.
        closeContainerLayout.setOnTouchListener { _, _ -> closeWebFragment() }
        mirrorBtnLayout.onSingleClick {
            // The button's visual state toggles only on the front camera, but mirror() on the
            // activity is called on every tap.
            if ((activity as? LiveShowForActorActivity)?.frontCamera == true) {
                mirrorBtn.isSelected = !mirrorBtn.isSelected
            }
            (activity as? LiveShowForActorActivity)?.mirror()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(shareResultEvent: ShareResultEvent) {
        // The sticky event is removed first, so that re-registering the subscriber does not
        // deliver the same share result again.
        EventBus.getDefault().removeStickyEvent(shareResultEvent)
        if (shareResultEvent.success) {
            shareBack()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(messageEvent: ConnectorMessageEvent) {
        // Messages for any other live show are dropped.
        if (messageEvent.baseInfoMessageModel?.liveShowId != liveShowModel?.itemId) {
            return
        }

        val model = messageEvent.model
        if (model is NewLiveConnectRequestConnectorMessage) {
            // Connect requests only refresh the waiting count and are not passed to the base
            // handler.
            model.entity?.let { shakeWrapper(it.waitingToConnectCount) }
        } else {
            super.onEvent(messageEvent)
        }
    }

    fun shareBack() {
        // Without a show id there is nothing to report.
        val liveShowId = liveShowModel?.itemId ?: return
        // The result is unwrapped by ResultDataHandler and observed on the main thread. Success
        // only logs, and errors go to ResultErrorHandler. The subscription is tracked through
        // addDisposable.
        val disposable = networkStore.liveShowService.liveShareBack(liveShowId)
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                logLazy { "shareback" }
            }, Consumer<Throwable> {
                ResultErrorHandler.handle(it, activity)
            })
        addDisposable(disposable)
    }

    override fun onResume() {
        super.onResume()
        // The report is sent on each resume, not only after a confirmed share.
        shareBack()
    }


    /**
     * Switches the connect button between idle and waiting states. A count of 0 narrows the button
     * to 25dp, shows the plain icon and hides the counter. A count of 3 shows the counter with the
     * text "3" and the selected icon.
     */
    @SuppressLint("SetTextI18n")
    fun shakeWrapper(count: Int) {
        //无人举手
        if (count == 0) {
            connectBtn.layoutParams.width = dpToPx(context, 25)
            connectBtn.setBackgroundResource(R.mipmap.ic_notification)
            connectCountView.visibility = View.INVISIBLE
        } else {
            connectCountView.visibility = View.VISIBLE
            connectCountView.text = count.toString()
            connectBtn.setBackgroundResource(R.mipmap.ic_notification_selected)
        }

    }
}
