/*
 * A gift banner that slides in from the left, pops up the gift count, then floats upward and fades
 * out. setGiftModel fills the views and show starts the slide-in, guarded by isStart. When the
 * slide-in ends it calls startContinuousCountAnimation, which shows "x<count>" with a scale pop
 * and then calls checkGiftListFunction. repeat floats the banner up, restores it and hides it,
 * then either shows it again with a new model or calls checkGiftListFunctionWhenAnimationEnd. Both
 * callbacks are lateinit and must be set before these animations end.
 */
package com.brimetia.live.liveshow.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowGiftModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.UserRankView

class GiftAnimationLayout : FrameLayout {
    /**
     * Set by show and cleared only when the repeat animation ends, so calling show while a banner
     * is on screen does nothing.
     */
    var isStart: Boolean = false
    /**
     * Holds the y before the float-up so the end listener can put the banner back in place.
     */
    var oldY: Float = 0f
    lateinit var checkGiftListFunction: () -> Unit
    lateinit var checkGiftListFunctionWhenAnimationEnd: () -> Unit
    var leftInAnimator: ObjectAnimator? = null
    var liveShowGiftModel: LiveShowGiftModel? = null
    /**
     * Applies the actor styling only when set to true; setting false afterwards does not undo it.
     */
    var forActor: Boolean = false
        set(value) {
            field = value
            if (value) {
                configForActor()
            }
        }


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        appInflate(this, R.layout.layout_gift_animation, true)
        visibility = View.INVISIBLE
        // Starts one screen width to the left, so the banner enters from fully off-screen and
        // stops at x = 0 after 500 ms.
        leftInAnimator = ObjectAnimator.ofFloat(this, View.X, -context.screenWidth.toFloat(), 0f)
        leftInAnimator?.duration = 500
        leftInAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                startContinuousCountAnimation()
            }
        })
    }

    fun configForActor() {
        findViewById<RelativeLayout>(R.id.giftInfoLayout).layoutParams.height = context.dpToPx(42)
        findViewById<TextView>(R.id.userNameView).textSize = 14f
        findViewById<TextView>(R.id.userNameView).setTextColor(0xFFFFC746.toInt())
        findViewById<TextView>(R.id.sendTextView).textSize = 14f
        findViewById<TextView>(R.id.giftNameTextView).textSize = 14f
        // The drawable is looked up by name at run time rather than through a generated R id.
        findViewById<RelativeLayout>(R.id.giftInfoLayout).setBackgroundResource(context.resources.getIdentifier("gift_layout_bg_for_actor", "drawable", context.packageName))
        findViewById<UserRankView>(R.id.userRank).layoutParams.height = context.dpToPx(14)
    }

    /**
     * If sender is null, the name, rank and avatar views keep whatever the previous model left in
     * them.
     */
    fun setGiftModel(liveShowGiftModel: LiveShowGiftModel): GiftAnimationLayout {
        this.liveShowGiftModel = liveShowGiftModel
        liveShowGiftModel.sender?.let {
            findViewById<TextView>(R.id.userNameView).text = it.name
            findViewById<UserRankView>(R.id.userRank).setLevelIcon(it.levelIcon)
            findViewById<AHImageView>(R.id.userAvatarView).appLoad(it.avatarImage)
        }
        findViewById<AHImageView>(R.id.giftImageView).appLoad(liveShowGiftModel.gift.image)
        // An empty desc gives "have_send" text plus the gift name, and a non-empty desc replaces
        // both, with the gift name left blank.
        if (liveShowGiftModel.desc.isNullOrEmpty()) {
            findViewById<TextView>(R.id.sendTextView).text = context.getText(R.string.have_send)
            findViewById<TextView>(R.id.giftNameTextView).text = liveShowGiftModel.gift.name
        } else {
            findViewById<TextView>(R.id.sendTextView).text = liveShowGiftModel.desc
            findViewById<TextView>(R.id.giftNameTextView).text = ""
        }
        // Cleared so the previous count is not visible during the slide-in; the new count is
        // written by startContinuousCountAnimation.
        findViewById<StrokeTextView>(R.id.countTextView).text = ""
        return this
    }

    fun setCheckGiftListFunction(checkGiftListFunction: () -> Unit): GiftAnimationLayout {
        this.checkGiftListFunction = checkGiftListFunction
        return this
    }

    fun setCheckGiftListFunctionWhenAnimationEnd(checkGiftListFunctionWhenAnimationEnd: () -> Unit): GiftAnimationLayout {
        this.checkGiftListFunctionWhenAnimationEnd = checkGiftListFunctionWhenAnimationEnd
        return this
    }

    fun show() {
        if (isStart) return
        isStart = true
        visibility = View.VISIBLE
        leftInAnimator?.start()
    }

    /**
     * Does nothing when no model is set, so checkGiftListFunction is then never called.
     */
    fun startContinuousCountAnimation() {
        liveShowGiftModel?.let {
            visibility = View.VISIBLE
            // Both axes shrink from 2x to 1x together over 380 ms, and the overshoot makes the
            // count briefly dip below normal size before settling.
            val countScaleXAnimation = ObjectAnimator.ofFloat(findViewById<StrokeTextView>(R.id.countTextView), View.SCALE_X, 2f, 1f)
            countScaleXAnimation?.repeatMode = ObjectAnimator.RESTART
            val countScaleYAnimation = ObjectAnimator.ofFloat(findViewById<StrokeTextView>(R.id.countTextView), View.SCALE_Y, 2f, 1f)
            countScaleYAnimation?.repeatMode = ObjectAnimator.RESTART
            AnimatorSet().apply {
                play(countScaleXAnimation).with(countScaleYAnimation)
                duration = 380
                interpolator = OvershootInterpolator()
                start()
                // For example, rushCounter 5 shows "x5"; the text is set right after start, before
                // the first frame is drawn.
                val count = it.rushCounter
                findViewById<StrokeTextView>(R.id.countTextView).text = "x$count"
                // Added after start, yet it still receives the end event because the set finishes
                // on a later frame.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        checkGiftListFunction()
                    }
                })
            }
        }
    }

    fun repeat(repeat: Boolean, repeatLiveShowModel: LiveShowGiftModel? = null) {
        repeatLiveShowModel?.let {
            liveShowGiftModel = it
        }
        oldY = y
        // For example, at y = 300 with 80dp equal to 240px, the banner moves from 300 to 60 while
        // fading from 1 to 0.
        val translateYAnimation = ObjectAnimator.ofFloat(this, View.Y, y, y - context.dpToPx(80))
        val alphaAnimation = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f)
        AnimatorSet().apply {
            play(translateYAnimation).with(alphaAnimation)
            duration = 300
            // Without a repeat the banner stays visible for a second before leaving.
            startDelay = if (repeat) 0 else 1000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Alpha, position and isStart are reset so the hidden banner is ready for the
                    // next show.
                    alpha = 1f
                    y = oldY
                    isStart = false
                    visibility = View.INVISIBLE
                    // When repeat is true but no new model was passed, this falls through to the
                    // end callback instead.
                    if (repeat && repeatLiveShowModel != null) {
                        setGiftModel(repeatLiveShowModel).show()
                    } else {
                        checkGiftListFunctionWhenAnimationEnd()
                    }
                }
            })
            start()
        }
    }
}
