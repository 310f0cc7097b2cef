/*
 * Animates between two matrices over 200 ms by blending their nine values by the animated fraction
 * each frame. Both matrices are read once at construction, and the callback always receives the
 * same updateValues array, so it must copy any values it keeps.
 */
package quavarix.android.framework.view.widget.zoom

import android.animation.ValueAnimator
import android.graphics.Matrix

internal class ScaleAnimator(start: Matrix, end: Matrix, private val onAnimationUpdate: (FloatArray) -> Unit)
    : ValueAnimator()
        , ValueAnimator.AnimatorUpdateListener {

    private val startValues = FloatArray(9)
    private val targetValues = FloatArray(9)
    private val updateValues = FloatArray(9)

    init {
        setFloatValues(0f, 1f)
        duration = 200L
        addUpdateListener(this)
        start.getValues(startValues)
        end.getValues(targetValues)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        (animation.animatedValue as? Float)?.let {
            val fraction = it
            for (i in 0..8) {
                // A scale entry going from 1 to 3 reads 2 at fraction 0.5.
                updateValues[i] = startValues[i] + (targetValues[i] - startValues[i]) * fraction
            }
            onAnimationUpdate(updateValues)
        }
    }

    companion object {
    }
}
