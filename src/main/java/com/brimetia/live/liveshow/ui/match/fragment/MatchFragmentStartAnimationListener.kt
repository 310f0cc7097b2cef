/*
 * Starts a follow-up animation when an earlier animation ends. The overlay image is swapped and
 * fades in while the given view tilts 3 degrees and slides up and left, for one second after a
 * half-second delay. Each animator is first handed to the fragment's setAnimationState. Three
 * seconds after the end, the overlay is hidden and clicks are re-enabled.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

import com.brimetia.live.liveshow.R
import com.lorentzos.flingswipe.SwipeFlingAdapterView

import quavarix.android.framework.extension.dpToPx

class MatchFragmentStartAnimationListener constructor(private val view: View,
                                                      private val fragment: MatchFragment) : Animator.AnimatorListener{
    override fun onAnimationEnd(animation: Animator?) {
        // The left-facing image is set before the alpha animator below fades it in from 0 to 1.
        fragment.requireView().findViewById<ImageView>(R.id.matchUserAnimatorImage)
                ?.setImageResource(R.mipmap.match_profile_animator_left)

        val animatorSet = AnimatorSet()
        val objectAnimatorRotation = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 3f)
        // Translation runs from the view's x and y to those values minus 80 dp and 15 dp.
        val objectAnimatorLeft = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.x, view.x - fragment.context.dpToPx(80))
        val objectAnimatorTop = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.y, view.y - fragment.context.dpToPx(15))
        val objectAnimatorAlpha = ObjectAnimator.ofFloat(fragment.requireView().findViewById<ImageView>(R.id.matchUserAnimatorImage), View.ALPHA, 0f, 1f)
        fragment.setAnimationState(objectAnimatorRotation)
        fragment.setAnimationState(objectAnimatorLeft)
        fragment.setAnimationState(objectAnimatorTop)
        fragment.setAnimationState(objectAnimatorAlpha)
        // All four animators play together and share the set's duration and start delay.
        animatorSet.play(objectAnimatorRotation).with(objectAnimatorAlpha).with(objectAnimatorLeft).with(objectAnimatorTop)
        animatorSet.setDuration(1000).startDelay = 500
        animatorSet.start()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        // The 3000 ms delay is longer than the 500 ms start delay plus the 1000 ms run (1500 ms).
        // So the overlay is hidden and clicks are restored only after the set has finished.
        fragment.requireView().findViewById<SwipeFlingAdapterView>(R.id.swipeFlingAdapterView)?.postDelayed({
            fragment.requireView().findViewById<ImageView>(R.id.matchUserAnimatorImage)?.visibility = View.GONE
            fragment.setClickable(true)
        }, 3000)
    }

    /**
     * Repeat, cancel and start need no action here.
     */
    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }
}
