/*
 * Shows a broadcast banner with an icon, a title and a row of avatars, and rotates through several
 * broadcasts. config binds one BroadcastModel and makes the whole view open its url.
 * LiveBroadLayoutAnimationWrapper owns a pair of these layouts and the model list. Every 8 seconds
 * it loads the next model into the off-screen layout, flips the two with an animation and rotates
 * both lists, so index 0 is always the one on screen. startAnimation begins the cycle and
 * stopAnimation cancels the timer.
 */
package com.brimetia.live.liveshow.view.widget

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.BroadcastModel
import com.brimetia.live.liveshow.view.animator.RotateAnimation
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.view.AHImageView

class LiveBroadLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        appInflate(R.layout.layout_live_broad, true)
    }

    fun config(broadcast: BroadcastModel?) {
        broadcast ?: return

        findViewById<AHImageView>(R.id.iconImageView).appLoad(broadcast.icon)
        findViewById<TextView>(R.id.titleTextView).text = broadcast.title

        // The click is handled only for an Activity context; it logs the broadcast id first and
        // then routes its url.
        onSingleClick {
            if (context is Activity) {
                LiveLogAction.logBroadcastClick(broadcast.id)
                UrlRouter.openUrl(context, broadcast.url)
            }
        }

        val userInfos: List<UserModel> = broadcast.userList
        // With no users, the avatar row is hidden but keeps its space (INVISIBLE), and the method
        // returns.
        if (userInfos.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.avatarsLayout).visibility = View.INVISIBLE
            return
        } else {
            findViewById<LinearLayout>(R.id.avatarsLayout).visibility = View.VISIBLE
            // Each AHImageView child gets the avatar at its own child index, or null when userList
            // is shorter than the number of children.
            for (i in 0..findViewById<LinearLayout>(R.id.avatarsLayout).childCount) {
                val imageView = findViewById<LinearLayout>(R.id.avatarsLayout).getChildAt(i)
                if (imageView is AHImageView) {
                    imageView.appLoad(broadcast.userList.getOrNull(i)?.avatarImage)
                }
            }
        }

    }

    /**
     * The timer mutates both lists in place. Layouts are read at index 0 and 1, so at least two
     * layouts are needed once more than one model is present.
     */
    class LiveBroadLayoutAnimationWrapper(val broadcastLayouts: MutableList<LiveBroadLayout>, val broadcastModels: MutableList<BroadcastModel>) {
        var timer: CountDownTimer? = null
        fun stopAnimation() {
            timer?.cancel()
            timer = null
        }

        /**
         * Shows the first model on the first layout and hides the second layout if both are
         * visible; with a single model it stops here and starts no timer.
         */
        fun startAnimation() {
            broadcastLayouts.first().config(broadcastModels[0])
            if (broadcastLayouts.first().visibility == View.VISIBLE && broadcastLayouts.last().visibility==View.VISIBLE)
                broadcastLayouts.last().visibility = View.INVISIBLE
            if (broadcastModels.size == 1) {
                return
            }
            timer?.cancel()
            // Ticks every 8 seconds for up to 24 hours. onTick is also delivered right at start,
            // so the start flag skips that first tick and the first flip happens after 8 seconds.
            timer = object : CountDownTimer(3600 * 24 * 1000L, 8 * 1000) {
                var start = false
                override fun onTick(millisUntilFinished: Long) {
                    if (!start) {
                        start = true
                        return
                    }
                    // Example with models [A,B,C] and layouts [L0,L1]: L1 gets B, L0 animates out
                    // and L1 in, then the lists become [L1,L0] and [B,C,A], so the next tick loads
                    // C into L0.
                    broadcastLayouts[1].config(broadcastModels[1])
                    animation(broadcastLayouts[0], broadcastLayouts[1])
                    popFirstAndInsertEnd(broadcastLayouts)
                    popFirstAndInsertEnd(broadcastModels)
                }

                override fun onFinish() {}
            }
            timer?.start()
        }

        private fun animation(currentBroadLayout: View, nextBroadLayout: View) {
            // The outgoing layout moves down by its own height while the project's RotateAnimation
            // turns it from 0 to -90 degrees on Mode.X.
            val showAnimationToUp: Animation = TranslateAnimation(
                    Animation.ABSOLUTE, 0F,
                    Animation.ABSOLUTE, 0F,
                    Animation.RELATIVE_TO_SELF, 0F,
                    Animation.RELATIVE_TO_SELF, 1F)
            val rotate1 = RotateAnimation(0F, -90f, RotateAnimation.Mode.X)
            val animationSet =AnimationSet(true).apply {
                addAnimation(rotate1)
                addAnimation(showAnimationToUp)
                duration = 500
                repeatCount = 10000
            }


            // The incoming layout starts 60% of its own height above its place and slides into it
            // while being rotated from 90 to -90 degrees.
            val showAnimationFromDown: Animation = TranslateAnimation(
                    Animation.ABSOLUTE, 0F,
                    Animation.ABSOLUTE, 0F,
                    Animation.RELATIVE_TO_SELF, -0.6F,
                    Animation.RELATIVE_TO_SELF, 0F)
            val rotate = RotateAnimation(90f, -90f, RotateAnimation.Mode.X)

            val animationSet1 =AnimationSet(true).apply {
                addAnimation(rotate)
                addAnimation(showAnimationFromDown)
                duration = 500
                repeatCount = 10000
            }

            // Both views are made visible at the start so the incoming one can be seen; at the end
            // only the outgoing one is hidden.
            animationSet1.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    currentBroadLayout.visibility = View.VISIBLE
                    nextBroadLayout.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation?) {
                    currentBroadLayout.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            currentBroadLayout.startAnimation(animationSet)
            nextBroadLayout.startAnimation(animationSet1)
        }

        /**
         * Moves the head to the tail and returns it: [A,B,C] becomes [A,B,C,A], then [B,C,A], and
         * A is returned.
         */
        private fun <E> popFirstAndInsertEnd(list: MutableList<E>): E {
            val result = list[0]
            list.add(result)
            list.removeAt(0)
            return result
        }
    }

}
