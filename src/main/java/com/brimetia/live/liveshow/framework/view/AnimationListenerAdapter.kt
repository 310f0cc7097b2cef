/*
 * Gives empty bodies for every Animation.AnimationListener callback, so subclasses of this open
 * class override only the ones they need.
 */
package com.brimetia.live.liveshow.framework.view

import android.view.animation.Animation

open class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationRepeat(p0: Animation?) {

    }

    override fun onAnimationEnd(p0: Animation?) {
    }

    override fun onAnimationStart(p0: Animation?) {
    }

}
