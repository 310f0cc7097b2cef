/*
 * Keeps one live room's PK battle screen in step with server PK messages and with the PK setup
 * data passed in from outside. The owner calls onCreate so the lifecycle hooks can register the
 * object with EventBus on resume and unregister it on pause, and onEvent handles messages only
 * while registered. Each PK message goes through handleLiveShowPkMessage, which orders messages
 * using a status and match id held in the companion object, so every instance shares them.
 * initLiveShowPkData starts the opponent stream and sets up the PK layout, and endLiveShowPkWar
 * undoes that view setup.
 */
package com.brimetia.live.liveshow.ui.liveshow.wrapper

import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.connector.LivePkChatConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkEndConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkIconStatusConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkMatchConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkStartConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkUpdateConnectorMessage
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.event.ShowMiniProfileEvent
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.realSize
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

/**
 * The constructor values are fixed for the object's lifetime; liveShowId is compared with incoming
 * messages and also marks the left (own) side of gift values and winners.
 */
class LiveShowPKWarWrapper(
    private val liveShowId: String?,
    private val isViewer: Boolean,
    private val anchorId: String?,
    private val anchorName: String?,
    private val anchorLevel: Int?
) : LifecycleObserver {

    /**
     * Fetched on each access rather than stored, so starting and stopping a stream always use the
     * same shared instance.
     */
    private val zegoEntity: ZegoLiveEntity
        get() = ZegoLiveEntity.shareInstance()

    //pk信息回调
    private var pkWarCallback: LiveShowPkWarCallback? = null

    /**
     * Must be called before any message arrives, because every UI effect goes through
     * pkWarCallback, and the ON_RESUME hook that registers with EventBus only runs once this
     * observer has been added.
     */
    fun onCreate(lifecycle: Lifecycle, pkWarCallback: LiveShowPkWarCallback) {
        lifecycle.addObserver(this)
        this.pkWarCallback = pkWarCallback
    }

    /**
     * Runs on the main thread because every branch touches views or toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: ConnectorMessageEvent) {
        // Messages for other rooms are dropped; a message with no base info gives a null id, which
        // only matches when liveShowId is also null.
        if (messageEvent.baseInfoMessageModel?.liveShowId != liveShowId) return
        val model = messageEvent.model
        when {
            // Icon status is not passed through the status ordering, so it is applied every time,
            // whatever the current PK stage.
            model is LivePkIconStatusConnectorMessage -> {
                Log.d(TAG, "LivePkIconStatusConnectorMessage:$model")
                pkWarCallback?.liveShowPkIconLayout?.configLiveShowPkIcon(model.entity.pkIcon)

                if (model.entity.remindPairing == true) {
                    //弹出匹配中toast
                    ToastUtils.showSuccess(R.string.pk_match_waiting)
                }
            }
            model is LivePkMatchConnectorMessage -> {  //匹配中
                Log.d(TAG, "LivePkMatchConnectorMessage:$model")
                // Only the anchor answers a match offer, so viewers skip the follow-up matching
                // request.
                if (isViewer) {
                    return
                }
                // For an id equal to the current one, this runs only if status is still below 1; a
                // new match id always runs and replaces the shared id.
                handleLiveShowPkMessage(MatchingToThePeople, model.entity.matchId) {
                    //继续调用匹配接口
                    pkWarCallback?.handleWhetherEnterPkRequest(
                        model.entity.matchId,
                        model.liveShowId
                    )
                }
            }
            model is LivePkStartConnectorMessage -> {  //pk 成为 pking
                // Success is logged before the stage check, so a repeated Start message for the
                // same match is still logged even though its handler is skipped.
                if (!isViewer) {
                    SensorsLiveShowLog.pkSuccess(
                        model.entity.matchId,
                        model.liveShowId,
                        anchorId,
                        anchorName,
                        anchorLevel
                    )
                }
                Log.d(TAG, "LivePkStartConnectorMessage:$model")
                // The log inside reads the shared status, which handleLiveShowPkMessage has
                // already set to 2 before calling the block.
                handleLiveShowPkMessage(LiveShowPKStart, model.entity.matchId) {


                    Log.d(
                        TAG,
                        " start status $liveShowPkStatus"
                    )
                    //请求 pk 消息数据
                    pkWarCallback?.getLivePkInfoCallback(
                        model.entity.matchId,
                        model.liveShowId
                    )
                }
            }
            // Updates are not ordered by stage; they apply only when the shared match id is set
            // and equal to the message's, so after a reset they are ignored until a new match id
            // arrives.
            model is LivePkUpdateConnectorMessage -> { //更新pk的值
                Log.d(TAG, "LivePkUpdateConnectorMessage:$model")
                //校验 matchId 是否变了
                if (liveShowPkMatchId.isNotEmpty() && liveShowPkMatchId == model.entity.matchId) {
                    // Either map lookup can return null, and a null pkLiveShowModel makes the
                    // right-hand key null, and both nulls are passed straight to the layout.
                    val leftAnchorGiftValue = model.entity.pkValueMap[liveShowId]

                    val rightAnchorGiftValue = model.entity.pkValueMap[pkLiveShowModel?.itemId]
                    updateBothSideGiftCount(leftAnchorGiftValue, rightAnchorGiftValue)
                }
            }
            // The chat message marks the move from the PK fight to the interactive stage, which is
            // why the anchor logs a PK end tagged "PK中" here.
            model is LivePkChatConnectorMessage -> { //主播聊天值
                if (!isViewer) {
                    SensorsLiveShowLog.pkEnd(
                        model.entity.matchId,
                        model.liveShowId,
                        anchorId,
                        anchorName,
                        anchorLevel,
                        "PK中",
                        pkWarCallback?.liveShowPKWarLayout?.getPkProcessCount(),
                    )
                }
                Log.d(TAG, "LivePkChatConnectorMessage:$model")
                // Moves the stage to 4, then shows the winner overlay together with the
                // interactive countdown.
                handleLiveShowPkMessage(LiveShowPKInteractive, model.entity.matchId) {
                    configEndLivePKWarUI(
                        model.entity.winnerLiveShowIds,
                        model.entity.countdownMillis
                    )
                }
            }
            model is LivePkEndConnectorMessage -> {//pk 结束
                // The status is read before handleLiveShowPkMessage changes it, so the tag
                // describes the stage that is ending: stage 3 gives "PK中", and any other stage
                // gives "互动".
                if (liveShowPkStatus == LiveShowPKInProgress && !isViewer) {
                    SensorsLiveShowLog.pkEnd(
                        model.entity.matchId,
                        model.liveShowId,
                        anchorId,
                        anchorName,
                        anchorLevel,
                        "PK中",
                        pkWarCallback?.liveShowPKWarLayout?.getPkProcessCount(),
                    )
                } else {
                    if (!isViewer) {
                        SensorsLiveShowLog.pkEnd(
                            model.entity.matchId,
                            model.liveShowId,
                            anchorId,
                            anchorName,
                            anchorLevel,
                            "互动",
                            pkWarCallback?.liveShowPKWarLayout?.getPkProcessCount(),
                        )
                    }
                }
                Log.d(TAG, "LivePkEndConnectorMessage:$model liveShowPkStatus$liveShowPkStatus")
                // After the result handler runs, the shared status goes back to 0 and the match id
                // back to empty, so the next match id counts as a new match.
                handleLiveShowPkMessage(LiveShowPKEnd, model.entity.matchId) {
                    Log.d(
                        TAG,
                        " end  status $liveShowPkStatus"
                    )
                    pkWarCallback?.handleLivePkEndMessage(model.entity.resultUrl)
                    //恢复 pk 状态 &  matchId
                    resetPkStatusAndMatchId()
                }
            }
        }
    }

    /**
     * Set only by initLiveShowPkData; until then the right-hand gift key, the winner check and the
     * stream stop all use null.
     */
    private var pkLiveShowModel: LiveShowModel? = null

    /**
     * Does nothing at all unless the callback supplies a PK layout; even pkLiveShowModel is stored
     * first, but the rest is skipped.
     */
    fun initLiveShowPkData(
        leftPKAnchorFrameLayout: RoundedFrameLayout?,
        liveShowModel: LiveShowModel,
        pkLiveShowModel: LiveShowModel,
        matchId: String?,
        showPKStartCountDown: Boolean
    ) {
        this.pkLiveShowModel = pkLiveShowModel
        pkWarCallback?.liveShowPKWarLayout?.let {
            if (matchId != null) {
                // A null matchId keeps the existing shared id rather than clearing it.
                liveShowPkMatchId = matchId
            }

            //拉取 pk 侧数据
            MiniLiveShow.get().pkStreamId = pkLiveShowModel.streamId
            // The opponent's stream is drawn into the right TextureView inside the PK layout, and
            // its id is stored on MiniLiveShow for later use.
            zegoEntity.startPlayStream(
                pkLiveShowModel.streamId,
                it.findViewById<TextureView>(R.id.rightPKAnchorTextureView)
            )
            it.visibility = View.VISIBLE
            it.initLiveShowPkWarUi(pkLiveShowModel.user, isViewer)

            // A viewer joins a PK already in progress, so gift values, winners and the remaining
            // countdown come from pkingInfo; the anchor starts fresh.
            if (isViewer) {
                liveShowModel.pkingInfo?.let { pkInfo ->
                    updateBothSideGiftCount(
                        pkInfo.balance,
                        pkLiveShowModel.pkingInfo?.balance
                    )
                    // Has no visible effect while winnerLiveShowIds is null or empty, which is the
                    // case before the interactive stage.
                    configEndLivePKWarUI(pkInfo.winnerLiveShowIds, pkInfo.countdownMillis)

                    // Set after updateBothSideGiftCount, so the chatting flag overrides the
                    // stage-3 value that call may have just set.
                    if (pkInfo.chatting) {
                        liveShowPkStatus = LiveShowPKInteractive

                        it.startPkProcessCountDownTime(
                            pkInfo.countdownMillis,
                            R.string.interactive_count_down_time
                        )
                    } else {
                        liveShowPkStatus = LiveShowPKInProgress
                        it.startPkProcessCountDownTime(
                            pkInfo.countdownMillis,
                            R.string.count_down_time
                        )
                    }
                }

                // A viewer sees the start animation only when the caller asks for it; the anchor
                // branch always plays it.
                if (showPKStartCountDown) {
                    it.startPKStartCountDownAnimation()
                }

                it.rightPKAnchorClickCallback = {
                    EventBus.getDefault().post(
                        ShowMiniProfileEvent(
                            pkLiveShowModel.user,
                            true,
                            false,
                            "PK的主播"
                        )
                    )
                }

            } else {
                it.startPKStartCountDownAnimation()
                // With no pkingInfo the anchor's countdown defaults to 5 × 60 × 1000 = 300000 ms,
                // which is five minutes.
                it.startPkProcessCountDownTime(
                    liveShowModel.pkingInfo?.countdownMillis ?: (5 * 60 * 1000L),
                    R.string.count_down_time
                )
                // Set directly, not through handleLiveShowPkMessage, so it can lower a higher
                // stage left over from earlier messages.
                liveShowPkStatus =
                    LiveShowPKInProgress

                // Both end buttons do nothing when matchId is null; the Boolean passed to
                // endPKWarClickCallback is true for ending the PK stage and false for ending the
                // interactive stage.
                it.endPKWarClickCallback = {
                    if (matchId != null) {
                        SensorsLiveShowLog.pkEndClick(
                            matchId,
                            liveShowModel.itemId,
                            liveShowModel.user.userId(),
                            liveShowModel.user.nickname,
                            anchorLevel,
                            "PK中"
                        )
                        pkWarCallback?.endPKWarClickCallback(matchId, liveShowModel.itemId, true)
                    }
                }
                it.endInteractiveClickCallback = {
                    if (matchId != null) {
                        SensorsLiveShowLog.pkEndClick(
                            matchId,
                            liveShowModel.itemId,
                            liveShowModel.user.userId(),
                            liveShowModel.user.nickname,
                            anchorLevel,
                            "互动"
                        )
                        pkWarCallback?.endPKWarClickCallback(
                            matchId,
                            liveShowModel.itemId,
                            false
                        )
                    }
                }
                it.rightPKAnchorClickCallback = {
                    EventBus.getDefault().post(
                        ShowMiniProfileEvent(
                            pkLiveShowModel.user,
                            false,
                            false,
                            "PK的主播"
                        )
                    )
                }
            }
            // Runs last so the left window can be sized against the PK layout after it has been
            // made visible and set up.
            configStartLeftPKAnchorLayout(leftPKAnchorFrameLayout)
        }
    }

    //结束 pk
    fun endLiveShowPkWar(leftPKAnchorFrameLayout: RoundedFrameLayout?) {
        Log.d(TAG, "endLiveShowPkWar leftPKAnchorFrameLayout:$leftPKAnchorFrameLayout")
        // Clears the stored opponent stream id and stops that stream; it does not touch the shared
        // status or match id.
        MiniLiveShow.get().pkStreamId = null
        zegoEntity.stopPlayStream(pkLiveShowModel?.streamId)
        pkWarCallback?.liveShowPKWarLayout?.visibility = View.GONE
        pkWarCallback?.liveShowPkIconLayout?.visibility = View.VISIBLE
        pkWarCallback?.liveShowPKWarLayout?.stopPkProcessCountDownTime()
        // Gives the left anchor view back its full-screen size and default corners.
        configEndLeftPKAnchorLayout(leftPKAnchorFrameLayout)
    }

    //更新双方送礼值
    private fun updateBothSideGiftCount(leftCount: Float?, rightCount: Float?) {
        //恢复pk状态
        if (liveShowPkStatus < LiveShowPKInProgress) {
            // Only moves the stage forward: stages 0 to 2 become 3, while the interactive stage 4
            // and the end stage 5 are kept.
            liveShowPkStatus =
                LiveShowPKInProgress
        }
        pkWarCallback?.liveShowPKWarLayout?.configBothSideGiftCount(leftCount, rightCount)
    }

    //配置 pk 最后结束界面
    private fun configEndLivePKWarUI(
        winnerLiveShowIds: List<String>?,
        countdownMillis: Long
    ) {
        // A null or empty winner list leaves the layout unchanged, so the end overlay only shows
        // once winners are known.
        if (winnerLiveShowIds.isNullOrEmpty()) {
            return
        }
        val isLeftWinner = winnerLiveShowIds.contains(liveShowId)
        val isRightWinner = winnerLiveShowIds.contains(pkLiveShowModel?.itemId)

        // Example: ids [own, opponent] give pkDraw, [own] gives leftWinner, and a list holding
        // neither id gives an empty string.
        val winner = when {
            isLeftWinner && isRightWinner -> {
                pkDraw
            }
            isLeftWinner && !isRightWinner -> {
                leftWinner
            }
            !isLeftWinner && isRightWinner -> {
                rightWinner
            }
            else -> {
                ""
            }
        }
        pkWarCallback?.liveShowPKWarLayout?.configEndLivePKWarUI(winner, countdownMillis)
    }

    private fun configStartLeftPKAnchorLayout(leftPKAnchorFrameLayout: RoundedFrameLayout?) {
        leftPKAnchorFrameLayout?.let {
            // A rounded window of 11 dp for the own stream during PK.
            val cornerRadius = it.context.dpToPx(11).toFloat()
            it.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            // Half the screen width, less 1 dp, times 16/9; for example 1080 px at 3 px per dp
            // gives 1077 / 2 × 1.777… ≈ 957 px.
            val height =
                ((it.context.screenWidth() - it.context.dpToPx(1)) / 2f * pkWindowAspectRatio).toInt()

            // The PK layout is measured against AT_MOST screen bounds so that measuredHeight has a
            // value before the top margin is worked out.
            pkWarCallback?.liveShowPKWarLayout?.let { liveShowPKWarLayout ->
                it.context.let { context ->
                    liveShowPKWarLayout.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            context.screenWidth(),
                            View.MeasureSpec.AT_MOST
                        ),
                        View.MeasureSpec.makeMeasureSpec(
                            context.screenHeight(),
                            View.MeasureSpec.AT_MOST
                        )
                    )
                    // Integer arithmetic: the half term rounds toward zero, and the 4 dp added
                    // matches the 4 dp start margin, which places the window inside the PK
                    // layout's left slot.
                    val topMargin =
                        liveShowPKWarLayout.getLeftTextureViewMarginTop() + (Size.instance.getStatusBarHeight() - context.realSize() - liveShowPKWarLayout.measuredHeight) / 2 + context.dpToPx(
                            4
                        )

                    // Each side is 8 dp smaller than its slot; with the numbers above this gives
                    // 540 − 24 = 516 px wide and 957 − 24 = 933 px tall.
                    val layoutParams = RelativeLayout.LayoutParams(
                        it.context.screenWidth() / 2 - it.context.dpToPx(8),
                        height - it.context.dpToPx(8)
                    )
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParams.setMargins(
                        it.context.dpToPx(4),
                        topMargin,
                        0,
                        0
                    )
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    private fun configEndLeftPKAnchorLayout(leftPKAnchorFrameLayout: RoundedFrameLayout?) {
        leftPKAnchorFrameLayout?.let {
            // Called with no arguments, so the corners fall back to whatever defaults
            // RoundedFrameLayout uses.
            it.setCornerRadius()
            val layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            it.layoutParams = layoutParams
        }
    }

    /**
     * Registration follows the resume/pause pair, so PK messages that arrive while the screen is
     * paused are never handled.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        EventBus.getDefault().register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Status and match id live here, so all instances read and write one shared copy, for example
     * when two rooms are both created.
     */
    companion object {
        private const val TAG = "LiveShowPKWarWrapper"

        // not receive any pk message or pk end status
        private var liveShowPkStatus = 0

        //等待匹配的pk信息
        var liveShowPkMatchId = ""

        //开始pk流程展示iconView
        private const val LiveShowPkInitialize = 0

        /**
         * Stage values only mean anything by their order, 0 to 5, which handleLiveShowPkMessage
         * compares with "<".
         */
        private const val MatchingToThePeople = 1

        //开始pk流程中
        private const val LiveShowPKStart = 2

        //pk中
        private const val LiveShowPKInProgress =
            3

        //互动
        private const val LiveShowPKInteractive = 4

        //pk结束
        private const val LiveShowPKEnd = 5

        /**
         * These strings are the winner keys passed to the PK layout's configEndLivePKWarUI.
         */
        const val pkDraw = "pkDraw"
        const val leftWinner = "leftWinner"
        const val rightWinner = "rightWinner"

        //pk 左右窗口比例比例
        const val pkWindowAspectRatio: Float = 16 / 9f

        /**
         * Orders PK messages by stage within one match, and lets a new match id start over.
         */
        private fun handleLiveShowPkMessage(
            status: Int,
            matchId: String,
            handle: () -> Unit
        ) {
            if (matchId == liveShowPkMatchId) {
                // Stale or repeated stages are dropped; for example, with the current id at stage
                // 3, Start (2) is ignored while Chat (4) runs.
                if (liveShowPkStatus < status) {
                    //处理的是最新的，给最新的状态赋值
                    liveShowPkStatus = status
                    handle.invoke()
                }
            } else {
                //新的状态
                //给PK状态赋值
                liveShowPkStatus = status
                //给最新的matchId 赋值
                liveShowPkMatchId = matchId
                // A new match id is accepted at any stage, even a lower one, and the handler runs
                // after both shared values are replaced.
                handle.invoke()
            }
        }

        private fun resetPkStatusAndMatchId() {
            Log.d(
                TAG,
                " reset status $liveShowPkStatus"
            )
            // Going back to stage 0 with an empty id means the next PK message, whatever its
            // stage, starts a new match.
            liveShowPkStatus = LiveShowPkInitialize
            liveShowPkMatchId = ""
        }
    }
}
