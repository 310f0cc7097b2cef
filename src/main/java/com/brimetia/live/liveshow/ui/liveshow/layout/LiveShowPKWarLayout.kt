/*
 * A custom layout for a two-anchor PK battle in a live show. It shows the remote anchor's video,
 * both sides' gift totals, a split progress bar, an opening countdown, a running countdown and a
 * winner or draw result. initLiveShowPkWarUi resets everything for a new battle.
 * configBothSideGiftCount feeds the totals that drive setLiveShowPkProgress, and
 * configEndLivePKWarUI shows the result and starts the next countdown. Both timer helpers live as
 * long as the view and are reused each round. Host buttons confirm in a dialog before raising
 * callbacks that the owner sets.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.toTimeText
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity

import kotlinx.android.synthetic.main.layout_live_show_pk_war.view.*

import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.util.CountDownTimerUtils
import quavarix.android.framework.view.BaseLayout

class LiveShowPKWarLayout : BaseLayout {

    companion object {
        /**
         * Percentage for an even split of the progress bar, used on reset and whenever the ratio
         * can't be computed.
         */
        private const val defaultProgress = 50F
    }

    /**
     * When a callback is null, a tap does nothing.
     */
    var rightPKAnchorClickCallback: (() -> Unit)? = null
    /**
     * Fires only after the host confirms the end-of-PK dialog, not on the first tap.
     */
    var endPKWarClickCallback: (() -> Unit)? = null
    var endInteractiveClickCallback: (() -> Unit)? = null
    /**
     * Set by initLiveShowPkWarUi and read again in configEndLivePKWarUI, so viewers never get the
     * end buttons back.
     */
    private var isViewer = false
    /**
     * Highest left total seen so far. configBothSideGiftCount only ever raises these two values.
     */
    private var leftGiftCount = 0F
    private var rightGiftCount = 0F

    /**
     * pk 开始倒数定时器
     */
    private val pKStartCountDownTimerUtils = CountDownTimerUtils()

    /**
     * pk 开始进行中倒数定时器
     */
    private val pKProcessCountDownTimerUtils = CountDownTimerUtils()


    /**
     * Every constructor ends in initView, so the inflated children exist however the view is
     * created.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }


    private fun initView() {
        // Inflates and attaches the children. The synthetic view references below resolve only
        // after this.
        appInflate(R.layout.layout_live_show_pk_war, true)
        val pkAnchorContainerLayoutParams = pkAnchorContainerLayout.layoutParams
        // Sizes the anchor row so each half-width tile (screen width minus a 1dp divider, halved)
        // has a 9:16 portrait ratio. For example, 1080px with 1dp = 3px gives 1077 / 2 * 16/9 ≈
        // 957px.
        pkAnchorContainerLayoutParams.height = ((context.getScreenWidth() - context.dpToPx(1)) / 2f * (16 / 9f)).toInt()
        pkAnchorContainerLayout.layoutParams = pkAnchorContainerLayoutParams
        val cornerRadius = context.dpToPx(11).toFloat()
        rightPKAnchorFrameLayout.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        bindClickEvent()
    }

    private fun bindClickEvent() {
        // endPKWarClickCallback fires from the positive button only. The negative button just
        // closes the dialog.
        endPKWarTextView.onSingleClick {
            AlertDialogExtension.createBuilder(context)
                .setMessage(R.string.end_of_PK_tips)
                .setPositiveButton(R.string.exit_the_PK) { dialog: DialogInterface, _: Int ->
                    endPKWarClickCallback?.invoke()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.continue_the_PK, null)
                .createAndShow()
        }
        rightPKAnchorInfoLayout.onSingleClick {
            rightPKAnchorClickCallback?.invoke()
        }
        // Same confirm-then-callback flow as ending the PK. This button is only shown to the host
        // after configEndLivePKWarUI.
        endInteractiveTextView.onSingleClick {
            AlertDialogExtension.createBuilder(context)
                .setMessage(R.string.end_of_interactive_tips)
                .setPositiveButton(R.string.the_end_of_interactive) { dialog: DialogInterface, i: Int ->
                    endInteractiveClickCallback?.invoke()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.continue_to_interactive, null)
                .createAndShow()
        }
    }


    /**
     * 初始化 PK 战 背景 UI
     *
     * @param model 右边 PK 主播
     * @param isViewer 是否是 观众
     */
    fun initLiveShowPkWarUi(model: UserModel, isViewer: Boolean) {
        // Call this before feeding gift counts. It clears the stored totals, and
        // configBothSideGiftCount ignores values that are not above them.
        rightPKAnchorAvatarView.appLoad(model.avatarImage, R.mipmap.default_avatar)
        rightPKAnchorNameTextView.text = model.name
        this.isViewer = isViewer
        // Viewers get neither end button. The host starts with only the end-PK button.
        if (isViewer) {
            endPKWarTextView.isInvisible = true
            endInteractiveTextView.isInvisible = true
        } else {
            endPKWarTextView.isVisible = true
            endInteractiveTextView.isInvisible = true
        }
        setLiveShowPkProgress(defaultProgress)
        leftGiftCount = 0F
        rightGiftCount = 0F
        leftGiftCountTextView.text = context.getString(
            R.string.gift_count, "0"
        )
        rightGiftCountTextView.text = context.getString(
            R.string.gift_count, "0"
        )
        // Undoes the badges and grey backgrounds that configEndLivePKWarUI may have applied in a
        // previous round.
        leftPKAnchorWinnerImageView.isInvisible = true
        leftPKAnchorBackgroundLayout.setBackgroundResource(R.drawable.pk_left_red_gradient_bg)
        rightPKAnchorWinnerImageView.isInvisible = true
        rightPKAnchorBackgroundLayout.setBackgroundResource(R.drawable.shape_blue_gradient_bg_fifteen_corners)
    }

    /**
     * 更新收到的礼物数量
     *
     * @param leftCount 左边的礼物数量
     * @param rightCount 右边的礼物数量
     */
    fun configBothSideGiftCount(leftCount: Float?, rightCount: Float?) {
        // A null side keeps its old value, and a value not above the stored one is dropped. Text
        // uses the Float's toString, e.g. "12.0".
        leftCount?.run {
            if (this > leftGiftCount) {
                leftGiftCount = this
                leftGiftCountTextView.text = context.getString(
                    R.string.gift_count, leftCount.toString()
                )
            }
        }
        rightCount?.run {
            if (this > rightGiftCount) {
                rightGiftCount = this
                rightGiftCountTextView.text = context.getString(
                    R.string.gift_count, rightCount.toString()
                )
            }
        }
        // Left share as a percentage: left 30 and right 10 give 30 / 40 * 100 = 75. When both are
        // 0 this is NaN, which setLiveShowPkProgress replaces with 50. The bar is recomputed even
        // when neither total changed.
        setLiveShowPkProgress((leftGiftCount / (rightGiftCount + leftGiftCount)) * 100)
    }

    @SuppressLint("CheckResult")
    fun startPKStartCountDownAnimation() {
        pKStartCountDownLayout.isVisible = true
        // Runs a four-count sequence where the tick value 3, 2, 1 or 0 picks the three, two, one
        // or VS image; other values leave the image unchanged. On finish the overlay is hidden and
        // the timer cancelled.
        pKStartCountDownTimerUtils.startCountDown(4, 1, {
            pKStartCountDownLayout.isVisible = false
            stopPKStartCountDownAnimation()
        }) {
            when (it) {
                0 -> {
                    pKStartCountDownImageView.setImageResource(R.mipmap.pk_war_count_down_vs)
                }
                1 -> {
                    pKStartCountDownImageView.setImageResource(R.mipmap.pk_war_count_down_one)
                }
                2 -> {
                    pKStartCountDownImageView.setImageResource(R.mipmap.pk_war_count_down_two)
                }
                3 -> {
                    pKStartCountDownImageView.setImageResource(R.mipmap.pk_war_count_down_three)
                }
            }
        }
    }

    /**
     * Lets the owner stop the intro early. The overlay's visibility is not touched here.
     */
    fun stopPKStartCountDownAnimation() {
        pKStartCountDownTimerUtils.cancel()
    }

    /**
     * 配置 pk 结束的 UI
     *
     * @param winnerState pk 结果， rightWinner -> 右边 胜利  leftWinner -> 左边胜利  pkDraw -> 平局
     * @param countdownMillis 倒计时
     */
    fun configEndLivePKWarUI(winnerState: String, countdownMillis: Long) {
        // Any other string changes no images or backgrounds, but the button swap and countdown
        // below still run. On a win the loser's background turns grey and its badge is gone; a
        // draw shows both draw badges.
        when (winnerState) {
            "rightWinner" -> {
                setImageVisibleAndResource(rightPKAnchorWinnerImageView, R.mipmap.pk_right_anchor_winner)
                leftPKAnchorBackgroundLayout.setBackgroundResource(R.drawable.pk_left_gray_bg)
                leftPKAnchorWinnerImageView.isGone = true
            }
            "pkDraw" -> {
                setImageVisibleAndResource(leftPKAnchorWinnerImageView, R.mipmap.pk_left_anchor_draw)
                setImageVisibleAndResource(rightPKAnchorWinnerImageView, R.mipmap.pk_right_anchor_draw)
            }
            "leftWinner" -> {
                setImageVisibleAndResource(leftPKAnchorWinnerImageView, R.mipmap.pk_left_anchor_winner)
                rightPKAnchorBackgroundLayout.setBackgroundResource(R.drawable.shape_grey_bg_fifteen_corners)
                rightPKAnchorWinnerImageView.isGone = true
            }
        }
        // For the host, swaps the end-PK button for the end-interactive one.
        if (!isViewer) {
            endPKWarTextView.isInvisible = true
            endInteractiveTextView.isVisible = true
        }
        startPkProcessCountDownTime(countdownMillis, R.string.interactive_count_down_time)
    }

    /**
     * 设置 ImageView 可见，并且 设置 图片
     *
     * @param imageView ImageView
     * @param resId 资源 id
     */
    private fun setImageVisibleAndResource(imageView: ImageView, @DrawableRes resId: Int) {
        imageView.isVisible = true
        imageView.setImageResource(resId)
    }

    /**
     * 开始 pk 倒计时
     *
     * @param duration 倒计时 毫秒
     * @param textResId 显示的文本 资源 id
     */
    fun startPkProcessCountDownTime(duration: Long, @StringRes textResId: Int) {
        // Milliseconds become whole seconds by truncation, e.g. 90500 becomes 90. Each tick value
        // is multiplied back to milliseconds for toTimeText and formatted with textResId. The
        // battle and post-result countdowns share this one timer, so starting one restarts it.
        pKProcessCountDownTimerUtils.startCountDown(duration.div(1000).toInt(), 1, {
            stopPkProcessCountDownTime()
        }) {
            liveShowPKCountDownTimerView.text = context.getString(textResId, (it * 1000).toTimeText())
        }
    }

    /**
     * 结束 pk 倒计时
     *
     */
    fun stopPkProcessCountDownTime() {
        pKProcessCountDownTimerUtils.cancel()
    }

    /**
     * 获取 Pk 进行中的 倒计时 剩余计数
     *
     * @return Pk 进行中的 倒计时 剩余计数
     */
    fun getPkProcessCount() = pKProcessCountDownTimerUtils.remaining.toInt()

    /**
     * 开始拉取直播流
     *
     * @param zegoAVKit Zego 直播 套件
     * @param streamId 流 id
     */
    fun startLiveShowPkStream(zegoAVKit: ZegoLiveEntity?, streamId: String?) {
        // Playback is skipped when the kit already lists more than two stream ids. A null kit or
        // null streamId also plays nothing.
        if (zegoAVKit?.streamIds != null && zegoAVKit.streamIds.size > 2) {
            return
        }
        streamId?.let {
            // Renders the remote anchor's stream into the right-hand texture view.
            zegoAVKit?.startPlayStream(it, rightPKAnchorTextureView)
        }
    }

    /**
     * 设置 直播间 PK 进度
     *
     * @param progress 进度
     */
    private fun setLiveShowPkProgress(progress: Float) {
        // NaN arrives from configBothSideGiftCount when both totals are 0.
        val newProgress = if (progress.isNaN()) {
            defaultProgress
        } else {
            progress
        }
        // Each bar gets its share of the full screen width: 75 on a 1080px screen gives 810px left
        // and 270px right. Both widths are truncated to Int, so their sum can be a pixel short.
        val leftPkProgressWidth = ((newProgress / 100) * context.getScreenWidth()).toInt()
        leftLiveShowPKProgressBar.layoutParams =
            LinearLayout.LayoutParams(leftPkProgressWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        val rightPkProgressWidth = (((100 - newProgress) / 100) * context.getScreenWidth()).toInt()
        rightLiveShowPKProgressBar.layoutParams =
            LinearLayout.LayoutParams(rightPkProgressWidth, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * 获取 左边 TextureView margin top
     *
     * @return 左边 TextureView margin top
     */
    fun getLeftTextureViewMarginTop(): Int {
        // Measures the gift value layout within screen-sized AT_MOST bounds, so a height is
        // available even before a layout pass. That height is returned as the left video's top
        // margin.
        liveShowPKGiftValueLayout.measure(
            MeasureSpec.makeMeasureSpec(context.getScreenWidth(), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(context.getScreenHeight(), MeasureSpec.AT_MOST)
        )
        return liveShowPKGiftValueLayout.measuredHeight
    }


}
