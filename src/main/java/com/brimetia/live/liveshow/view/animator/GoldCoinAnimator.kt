/*
 * Plays two particle showers from the same view at once, one of gold coins and one of rock coins;
 * each lives its particles 3000 ms and emits for 10000 ms.
 */
package com.brimetia.live.liveshow.view.animator

import android.app.Activity
import android.view.View

import com.brimetia.live.liveshow.R

class GoldCoinAnimator(activity: Activity, view: View){
    val particleAnimator = ParticleAnimator(activity, R.mipmap.gold_coin, view, 3000, 10000)
    val particleAnimatorRock = ParticleAnimator(activity, R.mipmap.rock_coin, view, 3000, 10000)

    fun start() {
        particleAnimator.start()
        particleAnimatorRock.start()
    }

    var start: Boolean = false
        get() {
            // True only while both showers are still running; each clears its own flag after its
            // emitting time plus particle life.
            return particleAnimator.start && particleAnimatorRock.start
        }
        set(value) {
            field = value
        }
}
