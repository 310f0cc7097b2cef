package quavarix.android.framework.helper.webphelper

import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.backend.AnimationBackendDelegate
import com.facebook.fresco.animation.backend.AnimationInformation

/**
 * An animation backend that plays the wrapped animation loopCount times (forever by default)
 * instead of the count the image itself gives.
 */
class LoopCountModifyingBackend(
    backend: AnimationBackend,
    private val loopCount: Int = AnimationInformation.LOOP_COUNT_INFINITE
) : AnimationBackendDelegate<AnimationBackend>(backend) {

    override fun getLoopCount(): Int = loopCount
}
