/*
 * Base fragment for a live-show screen that turns server connector messages into on-screen effects
 * and handles the PK battle flow. Subclasses hand over their views through the abstract init
 * functions; onCreate reads the show model from the arguments, and onViewCreated stores the views
 * and wires their callbacks to this class. onEvent then drops messages for other shows and routes
 * the rest: counts go to the info layouts, comments to the list or barrage, gifts to a queue
 * drained by two alternating gift layouts, and user entries to a queue split between two entry
 * views. initLiveShowPKWarWrapper attaches a PK wrapper whose callback calls the live-show service
 * through networkStore and switches the screen into and out of PK mode. onEvent and the gift and
 * entry helpers read lateinit views, so they depend on onViewCreated having run first.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.connector.CommentConnectorMessage
import com.brimetia.live.liveshow.data.connector.GiftConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveShowShakeConnectorMessage
import com.brimetia.live.liveshow.data.connector.NotifyConnectorMessage
import com.brimetia.live.liveshow.data.connector.UserEntryConnectorMessage
import com.brimetia.live.liveshow.data.live.model.LiveActivityModel
import com.brimetia.live.liveshow.data.live.model.LiveShowAnimationModel
import com.brimetia.live.liveshow.data.live.model.LiveShowGiftModel
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.data.live.model.LiveUserEntryModel
import com.brimetia.live.liveshow.data.live.model.UserEntryDirection.L2R
import com.brimetia.live.liveshow.data.live.model.UserEntryDirection.R2L
import com.brimetia.live.liveshow.data.live.result.LiveShowPkWarResult
import com.brimetia.live.liveshow.data.live.result.LiveShowResult
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.service.GrpcMessageIdCounter
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.liveshow.ViewerListWrapper
import com.brimetia.live.liveshow.ui.liveshow.activity.BaseLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.adapter.LiveCommentAdapter
import com.brimetia.live.liveshow.ui.liveshow.event.AlohaActorEvent
import com.brimetia.live.liveshow.ui.liveshow.layout.ActivityLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ActorInfoLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ActorLiveInfoLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.AdBadgeLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowAnimationLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowPKWarLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowPkIconLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.ShakeAnimationView
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.CommentMessageViewModel
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.GiftMessageViewModel
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.MessageViewModel
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.SystemMessageViewModel
import com.brimetia.live.liveshow.ui.liveshow.wrapper.LiveShowPKWarWrapper
import com.brimetia.live.liveshow.ui.liveshow.wrapper.LiveShowPkWarCallback
import com.brimetia.live.liveshow.view.barrage.BarrageView
import com.brimetia.live.liveshow.view.widget.GiftAnimationLayout
import com.brimetia.live.liveshow.view.widget.SystemMessageAnimationLayout
import com.brimetia.live.liveshow.view.widget.UserEnterAnimationLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.live.LivePkIconModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

/**
 * onViewCreated calls most init functions once and keeps the results, while initTextureParentView,
 * the two PK layout functions and initBarrageView are called again each time the code needs those
 * views.
 */
abstract class BaseLiveShowFragment : BaseFragment(){

    /**
     * Holds the PK-entry confirmation dialog while it is on screen; handleWhetherEnterPkRequest
     * returns early while it is set, its dismiss listener clears it, and a successful PK info
     * request dismisses it.
     */
    internal var alertDialog: AlertDialog? = null

    /**
     * Nullable because liveShowResult can be assigned before onViewCreated creates it;
     * configAdBadgeLayout does nothing until then.
     */
    private var adBadgeLayout: AdBadgeLayout? = null

    private lateinit var actorInfoLayout: ActorInfoLayout
    private lateinit var actorLiveInfoLayout: ActorLiveInfoLayout
    private lateinit var commentRecyclerView: RecyclerView

    private lateinit var firstGiftAnimationLayout: GiftAnimationLayout
    private lateinit var secondGiftAnimationLayout: GiftAnimationLayout
    /**
     * Latest gift per rushId, kept after the gift is displayed, so a later gift with the same
     * rushId is queued only if its rushCounter is larger.
     */
    private val cGiftMap: MutableMap<String, LiveShowGiftModel> = mutableMapOf()
    /**
     * Gifts waiting for a free gift layout; addGift appends or prepends, and checkGiftList and
     * showGiftAnimationLayout take from it.
     */
    private val cGiftList: MutableList<LiveShowGiftModel> = mutableListOf()

    private lateinit var viewerEnterTextView: SystemMessageAnimationLayout
    private lateinit var viewerEnterR2LView: UserEnterAnimationLayout
    private var liveActivityLayout: ActivityLayout? = null
    /**
     * User-entry messages waiting to be shown; R2L entries go to the head so they jump ahead of
     * L2R ones.
     */
    private val systemMessageList: MutableList<LiveUserEntryModel> = mutableListOf()

    private lateinit var animationLayout: LiveShowAnimationLayout
    private lateinit var shakeAnimationView: ShakeAnimationView

    /**
     * Created on first use, which is the onCreate(lifecycle) call at the end of onViewCreated.
     */
    protected val viewerListWrapper by lazy { ViewerListWrapper(this) }
    /**
     * The activity-view update passed to checkAndUpdate runs only when this counter accepts the
     * message id.
     */
    private val grpcMessageCounter = GrpcMessageIdCounter()

    /**
     * Set to true when PK info is requested and back to false when a PK war ends, either by click
     * or by server message.
     */
    var isPKing = false
    /**
     * Assigning a non-null result refreshes the activity layout (if it exists yet) and the ad
     * badge; onViewCreated repeats both for a result set before the views existed. Assigning null
     * changes no view.
     */
    var liveShowResult: LiveShowResult? = null
        set(value) {
            field = value
            if (value != null) {
                if (liveActivityLayout != null) updateLiveShowResult()
                configAdBadgeLayout()
            }
        }

    /**
     * Its itemId is what onEvent compares against to ignore other shows; set from arguments in
     * onCreate and replaced when PK info arrives.
     */
    var liveShowModel: LiveShowModel? = null

    /**
     * Parent container handed to the PK wrapper when PK data starts and when the PK war ends.
     */
    abstract fun initTextureParentView(): RoundedFrameLayout?
    abstract fun initViewerR2LEnterView(): UserEnterAnimationLayout
    abstract fun initViewerEnterView(): SystemMessageAnimationLayout
    abstract fun initFirstGiftAnimationLayout(): GiftAnimationLayout
    abstract fun initSecondGiftAnimationLayout(): GiftAnimationLayout
    abstract fun initActivityView(): ActivityLayout
    abstract fun initCommentRecyclerView(): RecyclerView
    abstract fun initActorInfoView(): ActorInfoLayout
    abstract fun initActorLiveInfoLayout(): ActorLiveInfoLayout
    abstract fun initShakeAnimationView(): ShakeAnimationView
    abstract fun initAudienceRecyclerView(): RecyclerView
    abstract fun initBadgeView(): AHImageView
    abstract fun initAnimationLayout(): LiveShowAnimationLayout
    abstract fun initLiveShowPkIconLayout(): LiveShowPkIconLayout
    abstract fun initLiveShowPKWarLayout(): LiveShowPKWarLayout
    abstract fun initBarrageView(): BarrageView
    abstract fun initAdBadgeLayout(): AdBadgeLayout



    /**
     * Hands the badge data to the layout with a click handler that opens the given url in the host
     * activity's web view.
     */
    private fun configAdBadgeLayout() {
        adBadgeLayout?.configAdBadgeLayout(liveShowResult?.adBadge){ url ->
            showLiveShowWebView(url)
        }
    }

    /**
     * Every lateinit view used by onEvent and the gift and entry helpers is assigned here, so none
     * of those may run before this method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.firstGiftAnimationLayout = initFirstGiftAnimationLayout()
        this.secondGiftAnimationLayout = initSecondGiftAnimationLayout()

        this.liveActivityLayout = initActivityView()
        if (liveShowResult != null) updateLiveShowResult()

        this.commentRecyclerView = initCommentRecyclerView()
        // An anonymous layout manager is used only to change how fast smoothScrollToPosition
        // moves.
        commentRecyclerView.layoutManager =
            object : LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false) {
                override fun smoothScrollToPosition(
                    recyclerView: RecyclerView?,
                    state: RecyclerView.State?,
                    position: Int
                ) {
                    val smoothScroller = object : LinearSmoothScroller(recyclerView?.context) {
                        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                            // LinearSmoothScroller treats this as milliseconds per pixel, so
                            // scrolling 200 pixels to a new comment takes about 100 ms.
                            return 0.5f
                        }
                    }
                    smoothScroller.targetPosition = position
                    startSmoothScroll(smoothScroller)
                }
            }
        // No item animator, so each inserted comment appears at once instead of animating in.
        commentRecyclerView.itemAnimator = null
        commentRecyclerView.adapter = liveCommentAdapter
        // Comment list spans the screen width minus 110dp
        val width = (this.activity?.getScreenWidth() ?: 0) - (this.activity?.dpToPx(110) ?: 0)
        // If the screen is 1080 px wide and dpToPx(110) gives 330, the list is 750 px wide; with
        // no activity both terms fall back to 0, giving width 0.
        commentRecyclerView.layoutParams.width = width

        this.actorInfoLayout = initActorInfoView()
        this.actorLiveInfoLayout = initActorLiveInfoLayout()
        // Both info layouts get the model read in onCreate; replacing liveShowModel later does not
        // pass the new value on to them.
        this.actorLiveInfoLayout.liveShowModel = liveShowModel
        this.actorInfoLayout.liveShowModel = liveShowModel

        // Each layout's callback refills that same layout from the queue, passing the other layout
        // so the two do not show the same rushId.
        firstGiftAnimationLayout.setCheckGiftListFunction {
            checkGiftList(firstGiftAnimationLayout, secondGiftAnimationLayout)
        }
        secondGiftAnimationLayout.setCheckGiftListFunction {
            checkGiftList(secondGiftAnimationLayout, firstGiftAnimationLayout)
        }

        // When either layout finishes its animation, both callbacks try first layout then second,
        // so whichever is idle takes the next queued gift.
        firstGiftAnimationLayout.setCheckGiftListFunctionWhenAnimationEnd {
            showGiftAnimationLayout(firstGiftAnimationLayout, secondGiftAnimationLayout)
        }
        secondGiftAnimationLayout.setCheckGiftListFunctionWhenAnimationEnd {
            showGiftAnimationLayout(firstGiftAnimationLayout, secondGiftAnimationLayout)
        }

        this.viewerEnterTextView = initViewerEnterView()
        this.viewerEnterR2LView = initViewerR2LEnterView()
        // The R2L view pulls the next entry through checkUserEntryMessageList, which routes it by
        // direction.
        viewerEnterR2LView.checkUserEnterMessageList = { checkUserEntryMessageList() }
        // Given queue [L2R a, R2L b], this removes and returns a to the text view; given [R2L b,
        // L2R a], it returns null and b is passed to the R2L view.
        viewerEnterTextView.addCheckMessageListAfterRepeatFunction {
            val firstUserEntry = systemMessageList.getOrNull(0)
            if (firstUserEntry?.userEntryDirection == L2R){
                systemMessageList.removeAt(0)
                firstUserEntry
            }else {
                checkUserEntryMessageList()
                null
            }
        }
        // Only peeks: reports whether the head entry is L2R, leaving the queue unchanged.
        viewerEnterTextView.addCheckMessageListBeforeRepeatFunction {
            val firstUserEntry = systemMessageList.getOrNull(0)
            firstUserEntry?.userEntryDirection == L2R
        }

        this.animationLayout = initAnimationLayout()
        this.shakeAnimationView = initShakeAnimationView()

        adBadgeLayout = initAdBadgeLayout()
        // Covers a result assigned before the badge layout existed, when the setter's call could
        // not reach it.
        if (liveShowResult != null) configAdBadgeLayout()

        // Binds the viewer list helper to this fragment's lifecycle.
        viewerListWrapper.onCreate(lifecycle)
    }

    /**
     * Open so subclasses can react to a new result; the base version fills the activity layout
     * from activity2.
     */
    open fun updateLiveShowResult() {
        liveActivityLayout?.fillView(liveShowResult?.activity2)
    }

    /**
     * Only a model found in the arguments replaces liveShowModel; with none it keeps whatever was
     * there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getModel(LiveShowModel::class.java)?.let {
            liveShowModel = it
        }
    }


    /**
     * Runs on the main thread. An event with no base info passes the id check only when
     * liveShowModel or its itemId is also null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(messageEvent: ConnectorMessageEvent) {

        val baseInfoMessageModel = messageEvent.baseInfoMessageModel
        Log.i("BaseLiveShow", "BaseLiveShowFragment ---------- ${baseInfoMessageModel?.liveShowId}")
        if (baseInfoMessageModel?.liveShowId != liveShowModel?.itemId) return
        Log.i("BaseLiveShow", "BaseLiveShowFragment ---------- ${liveShowModel?.itemId}")

        // The viewer count goes to both info layouts; a missing count leaves both unchanged.
        baseInfoMessageModel?.viewerCount?.let {
            actorLiveInfoLayout.setViewersCount(it)
            actorInfoLayout.setViewersCount(it)
        }

        baseInfoMessageModel?.commission?.let {
            actorLiveInfoLayout.setIncome(it)
        }

        when (val model = messageEvent.model) {
            is CommentConnectorMessage -> {
                // The activity-view update is gated by message id, and then the comment is added
                // (dropped if already listed).
                updateLiveActivityView(messageEvent.message.messageId, model.activity2)
                addMessage(CommentMessageViewModel(model.entity))
            }
            is GiftConnectorMessage -> {
                updateLiveActivityView(messageEvent.message.messageId, model.activity2)
                addGift(model.entity)
                // Every gift goes through addGift, but only gifts flagged showInCommentArea also
                // add a line to the comment list.
                if (model.entity.gift.showInCommentArea) {
                    addMessage(
                        GiftMessageViewModel(
                            model.entity.sender,
                            model.entity.gift,
                            model.entity.desc
                        )
                    )
                }
            }
            is NotifyConnectorMessage -> {
                // The entity is a map read by key; the "alert" style also pops a dialog with a
                // confirm button, and every non-empty message is added to the comment list
                // whatever its style.
                val message = model.entity["message"] as String?
                val style = model.entity["style"] as String?

                if (!message.isNullOrEmpty()) {
                    when (style) {
                        "alert" -> {
                            // The dialog is built only while the fragment has an activity.
                            if (activity != null) {
                                val builder = AlertDialogExtension.instance
                                    .createBuilder(context)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.confirm, null)
                                builder.createAndShow()
                            }

                        }

                    }
                    addMessage(SystemMessageViewModel(message))
                }
            }

            is UserEntryConnectorMessage -> {
                // R2L entries are placed first, L2R ones last.
                if (model.entity.userEntryDirection == R2L) systemMessageList.add(0, model.entity)
                else systemMessageList.add(model.entity)

                // Starts the queue only when both entry views are idle; a busy view asks for the
                // next entry itself when it finishes.
                if (!viewerEnterTextView.animationStart && !viewerEnterR2LView.animationStart) {
                    checkUserEntryMessageList()
                }

                model.entity.animation?.let {
                    val liveShowAnimationModel = LiveShowAnimationModel(
                        it, it,
                        null
                    )
                    // The first argument is the slot where addGift passes its intoHead flag, and
                    // it is true here for entry animations.
                    animationLayout.insertBigGiftAnimation(true, liveShowAnimationModel)
                }
            }

            is LiveShowShakeConnectorMessage -> {
                // Any comment carried by the shake is listed right away, and later shake comments
                // come through insertShakeComment.
                shakeAnimationView.startPlayAnimation(model.entity)
                model.entity.comment?.let { addMessage(CommentMessageViewModel(it)) }

                // Replaced on every shake message, so the most recent assignment decides where
                // shake comments go.
                shakeAnimationView.insertShakeComment = {
                    addMessage(CommentMessageViewModel(it))
                }
            }
        }
    }

    private fun updateLiveActivityView(messageId: Long, activityModel: LiveActivityModel?) {
        // The block runs only if grpcMessageCounter accepts messageId; a null activityModel is
        // still handed to fillView.
        grpcMessageCounter.checkAndUpdate(messageId) {
            liveActivityLayout?.fillView(activityModel)
        }
    }

    /**
     * Takes the head entry, if any, and sends it to the R2L view or the text view according to its
     * direction; an empty queue does nothing.
     */
    private fun checkUserEntryMessageList() {
        if (systemMessageList.isNotEmpty()) {
            val userEntryModel = systemMessageList[0]
            systemMessageList.removeAt(0)

            if (userEntryModel.userEntryDirection == R2L) viewerEnterR2LView.showMessage(userEntryModel)
            else viewerEnterTextView.showMessage(userEntryModel)
        }
    }

    /**
     * Refills giftAnimationLayout. With an empty queue it stops repeating. If the other layout is
     * busy, it takes the first gift whose rushId differs from the other's: a rushId equal to this
     * layout's current one continues its count, otherwise it repeats with the new gift. Example:
     * queue [B#2, A#5], other shows B, this shows A, so A#5 continues the count on this layout. If
     * the other layout is idle, the head gift is used the same way.
     */
    private fun checkGiftList(
        giftAnimationLayout: GiftAnimationLayout,
        anotherGiftAnimationLayout: GiftAnimationLayout
    ) {
        if (cGiftList.isEmpty()) {
            giftAnimationLayout.repeat(false)
        } else {
            if (anotherGiftAnimationLayout.isStart) {
                for (liveShowGiftModel in cGiftList) {
                    if (!TextUtils.equals(
                            liveShowGiftModel.rushId, anotherGiftAnimationLayout.liveShowGiftModel?.rushId
                        )
                    ) {
                        if (TextUtils.equals(liveShowGiftModel.rushId, giftAnimationLayout.liveShowGiftModel?.rushId)) {
                            giftAnimationLayout.setGiftModel(liveShowGiftModel).startContinuousCountAnimation()
                        }else {
                            giftAnimationLayout.repeat(true, liveShowGiftModel)
                        }
                        // Removing the chosen gift is followed at once by a return, which ends the
                        // loop.
                        cGiftList.remove(liveShowGiftModel)
                        return
                    }
                }
                // Every queued gift matches the other layout's rushId, so this layout stops
                // repeating.
                giftAnimationLayout.repeat(false)
            } else {
                if (TextUtils.equals(cGiftList[0].rushId, giftAnimationLayout.liveShowGiftModel?.rushId)) {
                    giftAnimationLayout.setGiftModel(cGiftList[0]).startContinuousCountAnimation()
                }else {
                    giftAnimationLayout.repeat(true, cGiftList[0])
                }
                cGiftList.removeAt(0)
            }
        }
    }

    /**
     * Null gifts and gifts not flagged showInGiftBox are dropped entirely, big animation included.
     * Example: cGiftMap holds rushId r at counter 3; an incoming r with counter 3 or 2 is not
     * queued, while counter 4 is queued and replaces the map entry.
     */
    private fun addGift(liveShowGiftModel: LiveShowGiftModel?, intoHead: Boolean = false) {
        if (liveShowGiftModel == null) return
        if (!liveShowGiftModel.gift.showInGiftBox) return

        // Every call in this class leaves intoHead at false, so gifts are appended.
        val receiveGiftAddIndex = if (intoHead) 0 else cGiftList.size

        val giftOldModel = cGiftMap[liveShowGiftModel.rushId]
        if (giftOldModel == null) {
            cGiftMap[liveShowGiftModel.rushId] = liveShowGiftModel
            cGiftList.add(receiveGiftAddIndex, liveShowGiftModel)
        } else if (giftOldModel.rushCounter < liveShowGiftModel.rushCounter) {
            cGiftList.add(receiveGiftAddIndex, liveShowGiftModel)
            cGiftMap[liveShowGiftModel.rushId] = liveShowGiftModel
        }
        // Runs even when the gift was not queued, so an idle layout can take an earlier queued
        // gift.
        showGiftAnimationLayout(firstGiftAnimationLayout, secondGiftAnimationLayout)

        // A gift with a preset large image also plays a big animation, with its sound key, even if
        // it was not queued.
        liveShowGiftModel.gift.presetLargeImageKey?.let {
            val liveShowAnimationModel = LiveShowAnimationModel(
                it, it,
                liveShowGiftModel.gift.soundKey
            )
            animationLayout.insertBigGiftAnimation(intoHead,liveShowAnimationModel)
        }
    }

    /**
     * Both busy or empty queue: nothing happens. This one idle and the other busy: this one shows
     * the first gift whose rushId differs from the other's, or nothing if all match. Both idle:
     * this one shows the head gift. This one busy and the other idle: the call repeats with the
     * roles swapped, which lands in the second case and ends there.
     */
    private fun showGiftAnimationLayout(
        giftAnimationLayout: GiftAnimationLayout,
        anotherGiftAnimationLayout: GiftAnimationLayout
    ) {
        if (giftAnimationLayout.isStart && anotherGiftAnimationLayout.isStart) {
            return
        }
        if (cGiftList.isEmpty()) return

        if (!giftAnimationLayout.isStart && anotherGiftAnimationLayout.isStart) {
            for (liveShowGiftModel in cGiftList) {
                if (TextUtils.equals(
                        liveShowGiftModel.rushId, anotherGiftAnimationLayout.liveShowGiftModel?.rushId
                    )
                ) continue
                giftAnimationLayout.setGiftModel(liveShowGiftModel).show()
                cGiftList.remove(liveShowGiftModel)

                return
            }
        } else if (!giftAnimationLayout.isStart && !anotherGiftAnimationLayout.isStart) {
            giftAnimationLayout.setGiftModel(cGiftList[0]).show()
            cGiftList.removeAt(0)
        } else showGiftAnimationLayout(anotherGiftAnimationLayout, giftAnimationLayout)
    }

    override fun onDestroyView() {
        // Stops big animations before the view hierarchy goes away.
        animationLayout.stopBigGiftAnimation()
        super.onDestroyView()
    }

    /**
     * Comments are matched against every listed comment by itemId, so a repeated comment is
     * dropped. Barrage comments go to the barrage view and not the list; everything else is
     * appended and the list scrolls to it.
     */
    private fun addMessage(message: MessageViewModel) {
        if (message is CommentMessageViewModel) {
            // A comment already shown in the list is not added again
            val commentModelList =
                liveCommentAdapter.modelList.filter { (it as? CommentMessageViewModel)?.commentModel?.itemId == message.commentModel.itemId }
            if (commentModelList.size > 0) return
        }
        if (message is CommentMessageViewModel && message.commentModel.barrage) {
            initBarrageView().addBarrage(message.commentModel)
        } else {
            liveCommentAdapter.addModel(message)
            // modelListCount() - 1 is the index of the item just added.
            liveCommentAdapter.notifyItemInserted(liveCommentAdapter.modelListCount() - 1)
            commentRecyclerView.smoothScrollToPosition(liveCommentAdapter.modelList.lastIndex)
        }
    }


    /**
     * Does nothing unless the host activity is a BaseLiveShowActivity.
     */
    fun showMiniProfile(userModel: UserModel, showWatchLiveShowBtn: Boolean = false, showMethod: String? = null) {
        (this.activity as? BaseLiveShowActivity)?.showMiniProfile(userModel, showWatchLiveShowBtn, showMethod = showMethod)
    }

    fun closeMiniProfile(): Boolean {
        // Returns true when the host is not a BaseLiveShowActivity.
        return (this.activity as? BaseLiveShowActivity)?.closeMiniProfile() ?: true
    }

    fun showLiveShowWebView(url: String?) {
        (this.activity as? BaseLiveShowActivity)?.showWebView(url)
    }

    fun closeWebFragment(): Boolean {
        // Same fallback as closeMiniProfile: true when the host is not a BaseLiveShowActivity.
        return (this.activity as? BaseLiveShowActivity)?.closeWebFragment() ?: true
    }

    /**
     * Updates the follow state shown in the actor info layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AlohaActorEvent) {
        actorInfoLayout.changeFollowView(event.userModel)
    }

    /**
     * Each call makes a new wrapper bound to this fragment's lifecycle. A viewer joining while a
     * PK is already running, with a PK model present, gets the PK display started at once with the
     * match id from pkingInfo, and the PK icon is hidden.
     */
    fun initLiveShowPKWarWrapper(
        liveShowModel: LiveShowModel,
        pkLiveShowModel: LiveShowModel?,
        pkIconModel: LivePkIconModel?,
        isViewer: Boolean
    ) {
        val liveShowPKWarWrapper = LiveShowPKWarWrapper(
            liveShowModel.itemId, isViewer, liveShowModel.user.userId(),
            liveShowModel.user.nickname, liveShowModel.user.anchorLevel
        )

        liveShowPKWarWrapper.onCreate(lifecycle, object : LiveShowPkWarCallback {
            // These getters call the subclass init functions on each access rather than keeping a
            // view.
            override val liveShowPKWarLayout: LiveShowPKWarLayout get() {
                return this@BaseLiveShowFragment.initLiveShowPKWarLayout()
            }

            override val liveShowPkIconLayout: LiveShowPkIconLayout get() {
                return this@BaseLiveShowFragment.initLiveShowPkIconLayout()
            }

            // The isPKing field is cleared before the request. The isPking argument selects
            // livePkEnd when true and livePkEndInteract when false; on success the PK view is torn
            // down, and failures go to ResultErrorHandler.
            override fun endPKWarClickCallback(matchId: String, liveShowId: String, isPking: Boolean) {
                isPKing = false

                val observable =
                    if (isPking) networkStore.liveShowService.livePkEnd(matchId, liveShowId)
                    else networkStore.liveShowService.livePkEndInteract(matchId, liveShowId)
                val disposable = observable.map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            liveShowPKWarWrapper.endLiveShowPkWar(initTextureParentView())
                        },
                        {
                            ResultErrorHandler.handle(it, this@BaseLiveShowFragment.startRequestContext)
                        }
                    )
                this@BaseLiveShowFragment.addDisposable(disposable)
            }

            override fun getLivePkInfoCallback(matchId: String, liveShowId: String) {
                // Marks PK mode and closes any open web fragment before asking the server for PK
                // info on liveShowId.
                isPKing = true
                closeWebFragment()
                val disposable = networkStore.liveShowService.livePkInfo(liveShowId)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(lit@{ it: LiveShowPkWarResult ->
                        if (it.liveShow == null || it.pkLiveShow == null) return@lit

                        // A response missing either show was dropped above; otherwise both shows
                        // are written into the current result, the fragment's model and the
                        // activity's result.
                        liveShowResult?.liveShow = it.liveShow
                        liveShowResult?.pkLiveShow = it.pkLiveShow
                        this@BaseLiveShowFragment.liveShowModel = it.liveShow

                        (activity as? BaseLiveShowActivity)?.liveShowResult = liveShowResult

                        alertDialog?.dismiss()
                        initLiveShowPkIconLayout().visibility = View.INVISIBLE
                        // Each connected show whose itemId differs from liveShowId is asked to
                        // close through the activity.
                        it.liveShow.connectLive?.forEach { liveShow ->
                            if (liveShow.itemId != liveShowId)
                            (activity as? BaseLiveShowActivity)?.closeRemoteLive(liveShowId, liveShow.itemId)
                        }
                        // The last argument is true here, while the viewer path in
                        // initLiveShowPKWarWrapper passes false.
                        liveShowPKWarWrapper.initLiveShowPkData(
                            initTextureParentView(), it.liveShow,
                            it.pkLiveShow, matchId, true
                        )
                    }, {
                        ResultErrorHandler.handle(it, this@BaseLiveShowFragment.startRequestContext)
                    })
                this@BaseLiveShowFragment.addDisposable(disposable)

            }

            override fun handleWhetherEnterPkRequest(matchId: String, liveShowId: String) {
                // Only one confirmation dialog at a time; the dismiss listener clears the field so
                // the next request can show one.
                if (alertDialog != null) return
                // Not cancelable, so the user must pick: the stop-link button accepts the PK match
                // (true) and the continue button declines it (false).
                alertDialog = AlertDialogExtension.instance
                    .createBuilder(context)
                    .setMessage(R.string.stop_link_go_to_pk)
                    .setPositiveButton(R.string.stop_link) { _, _ ->
                        handleEnterPkRequest(liveShowId, true)
                    }
                    .setNegativeButton(R.string.continue_to) { _, _ ->
                        handleEnterPkRequest(liveShowId, false)
                    }.setOnDismissListener {
                        alertDialog = null
                    }.setCancelable(false)
                    .createAndShow()
            }

            override fun handleLivePkEndMessage(url: String?) {
                // On a server end message the PK view is torn down, the given url is opened, and
                // the activity's result gets the current liveShowModel as its show.
                isPKing = false
                liveShowPKWarWrapper.endLiveShowPkWar(initTextureParentView())
                showLiveShowWebView(url)

                (activity as? BaseLiveShowActivity)?.liveShowResult?.liveShow = liveShowModel
            }

        })
        // Clicking the PK icon opens its url in the web view.
        initLiveShowPkIconLayout().configLiveShowPkIcon(pkIconModel) {
            liveShowWebSafeUrl ->
            showLiveShowWebView(liveShowWebSafeUrl)
        }

        if (isViewer && pkLiveShowModel != null) {
            liveShowPKWarWrapper.initLiveShowPkData(
                initTextureParentView(), liveShowModel, pkLiveShowModel,
                liveShowModel.pkingInfo?.matchId,  false
            )
            initLiveShowPkIconLayout().visibility = View.INVISIBLE
        }
    }

    /**
     * Sends the accept or decline choice for the match id held in
     * LiveShowPKWarWrapper.liveShowPkMatchId; success needs no action, and errors go to
     * ResultErrorHandler.
     */
    internal fun handleEnterPkRequest(liveShowId: String, accept: Boolean) {
        val disposable = networkStore.liveShowService.livePkMatch(
            LiveShowPKWarWrapper.liveShowPkMatchId,
            liveShowId, accept
        ).map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                ResultErrorHandler.handle(it, startRequestContext)
            })
        addDisposable(disposable)
    }

    /**
     * Created with the fragment so onViewCreated can attach it, and addMessage reads its modelList
     * for the duplicate check.
     */
    var liveCommentAdapter = LiveCommentAdapter()
    /**
     * Read from local settings on first access and cast to ConstantsResult?.
     */
    val constants: ConstantsResult? by lazy { LocalStoreSettings.getConstantsResult().value as ConstantsResult? }


}
