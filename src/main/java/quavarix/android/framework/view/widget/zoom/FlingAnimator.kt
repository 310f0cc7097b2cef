/*
 * Runs a fling as an open-ended animation: each frame passes the current velocity to scrollBy,
 * then cuts both components by a tenth.
 */
package quavarix.android.framework.view.widget.zoom

import android.animation.ValueAnimator

internal class FlingAnimator(vectorX: Float, vectorY: Float, private val scrollBy: (velocity: FloatArray) -> Boolean)
    : ValueAnimator()
        , ValueAnimator.AnimatorUpdateListener {

    init {
        setFloatValues(0f, 1f)
        duration = 1e6.toLong()
        addUpdateListener(this)
    }

    private val velocity = floatArrayOf(vectorX, vectorY)

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val continueScroll = scrollBy(velocity)
        // Decay the velocity each frame
        velocity[0] *= 0.9f
        velocity[1] *= 0.9f
        // Ends once scrollBy reports no further scrolling or the speed drops below 1; a speed of
        // 10 falls under 1 after 22 frames.
        if (!continueScroll || MathUtils.distance(0f, 0f, velocity[0], velocity[1]) < 1f) {
            animation.cancel()
        }
    }

    companion object {
    }
}
