/*
 * Shows a guide overlay, inflated into this layout, with a text and a hand icon that mimics a
 * swipe left and then right, over and over. showSwipeLeftAndRightGuideAnimation sets the text and
 * image, places the views around the screen centre, stops any running animator sets and starts the
 * first run. Each run builds fresh animators on the first hand image and plays them in the shared
 * swipeLeftAndRightAnimator. Its end listener starts the next run only while the overlay is
 * visible, so hiding it by touch ends the loop.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dp
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth

class ShortVideoGuideLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * These sets live across calls so a new guide can cancel whatever an earlier call left
     * running.
     */
    private var swipeUpAnimator: AnimatorSet = AnimatorSet()
    private var swipeLeftAnimator: AnimatorSet = AnimatorSet()
    private var swipeLeftAndRightAnimator: AnimatorSet = AnimatorSet()

    private fun initView() {
        appInflate(R.layout.layout_short_video_guide, true)
    }

    /**
     * 左右滑动引导
     */
    fun showSwipeLeftAndRightGuideAnimation(textRes: Int) {
        findViewById<TextView>(R.id.guideTextView).text = context.getString(textRes)
        findViewById<ImageView>(R.id.guideDirection).setImageResource(R.mipmap.short_video_slide_left_right)
        // Half the screen size, not this view's size, is the reference, so positions are centred
        // on the screen.
        val standardWidth = (context.screenWidth() / 2).toFloat()
        val standardHeight = (context.screenHeight() / 2).toFloat()
        findViewById<ImageView>(R.id.guideDirection).let {
            // On a 1080 px wide screen at density 3, the direction image's left edge lands at 540
            // − 300 = 240 px.
            it.x = standardWidth - context.dp(100)
            it.y = standardHeight - context.dp(30)
        }
        findViewById<TextView>(R.id.guideTextView).let {
            it.y = standardHeight + context.dp(80)
        }
        findViewById<ImageView>(R.id.guideDirection).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.shortVideoGuideMoreButton).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.firstGuideHandImageView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.secondGuideHandImageView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.firstGuideHandImageView).let {
            it.x = standardWidth
            it.y = standardHeight - context.dp(30)
        }

        swipeUpAnimator.cancel()
        swipeUpAnimator.removeAllListeners()
        swipeLeftAnimator.cancel()
        swipeLeftAnimator.removeAllListeners()
        // Listeners go before cancel here, because cancel reports an end, which would otherwise
        // trigger the restart callback.
        swipeLeftAndRightAnimator.removeAllListeners()
        swipeLeftAndRightAnimator.cancel()
        // The finish callback starts another run on the same animator set. The first run's end
        // listener stays attached, so the guide keeps repeating while the overlay is visible.
        swipeLeftAndRightGuideAnimation {
            swipeLeftAndRightGuideAnimation()
        }
    }

    /**
     * The six animators start together and are sequenced only by startDelay: fade in 0–240 ms,
     * slide left 100dp 240–720, fade out 720–960, fade in 960–1200, slide right 100dp 1200–1680,
     * fade out 1680–1920. One run therefore lasts 1920 ms.
     */
    private fun swipeLeftAndRightGuideAnimation(finish: (() -> Unit)? = null) {
        val firstAlphaDisplay = ObjectAnimator.ofFloat(findViewById(R.id.firstGuideHandImageView), View.ALPHA, 0f, 1f).apply {
            duration = 240
        }
        val firstTranslationX = ObjectAnimator.ofFloat(findViewById(R.id.firstGuideHandImageView), TRANSLATION_X, (context.screenWidth() / 2).toFloat(), (context.screenWidth() / 2).toFloat() - context.dp(100)).apply {
            startDelay = 240
            duration = 480
        }
        val firstAlphaHidden = ObjectAnimator.ofFloat(findViewById(R.id.firstGuideHandImageView), View.ALPHA, 1f, 0f).apply {
            startDelay = 720
            duration = 240
        }.apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Returns the hand to the screen centre after the leftward slide, so the
                    // rightward half starts from the middle again.
                    findViewById<ImageView>(R.id.firstGuideHandImageView).x = (context.screenWidth() / 2).toFloat()
                }
            })
        }

        // The second half also animates firstGuideHandImageView; secondGuideHandImageView stays
        // invisible throughout.
        val secondAlphaDisplay = ObjectAnimator.ofFloat(findViewById(R.id.firstGuideHandImageView), View.ALPHA, 0f, 1f).apply {
            startDelay = 960
            duration = 240
        }
        val secondTranslationX = ObjectAnimator.ofFloat(findViewById(R.id.firstGuideHandImageView), TRANSLATION_X, (context.screenWidth() / 2).toFloat(), (context.screenWidth() / 2).toFloat() + context.dp(100)).apply {
            startDelay = 1200
            duration = 480
        }
        val secondAlphaHidden = ObjectAnimator.ofFloat(findViewById(R.id.firstGuideHandImageView), View.ALPHA, 1f, 0f).apply {
            startDelay = 1680
            duration = 240
        }

        swipeLeftAndRightAnimator.play(firstAlphaDisplay).with(firstTranslationX).with(firstAlphaHidden).with(secondAlphaDisplay).with(secondTranslationX).with(secondAlphaHidden)
        // Only a call with finish attaches a listener; the looping call passes none, so only one
        // listener drives the loop.
        if (finish != null) swipeLeftAndRightAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // This visibility check is what lets onTouchEvent stop the loop by hiding the
                // overlay.
                if (visibility == View.VISIBLE) finish.invoke()
            }
        })
        swipeLeftAndRightAnimator.start()
    }

    /**
     * A tap while visible only hides the overlay and consumes the event; the animators finish
     * their current run.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
            return true
        }
        return super.onTouchEvent(event)
    }

}
