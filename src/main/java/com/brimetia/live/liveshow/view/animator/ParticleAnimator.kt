/*
 * Drops copies of a caller-chosen image from a view with one Leonids ParticleSystem, built in the
 * constructor and run by start(). The start flag blocks a second run until a delayed post on the
 * view clears it after emitingTime plus liveTime; GoldCoinAnimator combines two of these.
 */
package com.brimetia.live.liveshow.view.animator

import android.app.Activity
import android.view.View
import android.view.animation.AccelerateInterpolator

import com.brimetia.live.liveshow.R
import com.plattysoft.leonids.ParticleSystem

class ParticleAnimator(activity: Activity,resId:Int, cloudView: View, liveTime: Long, emitingTime: Int,
                       particlesPerSecond: Int = 30, rotation:Boolean=false){
    //    粒子系统
    var particleSystem: ParticleSystem? = null
    //    当前动画的状态
    var start: Boolean = false
    //   设置用户下雨的频率
    var particlesPerSecond: Int = 30
    //    下雨的时间
    var emitingTime: Int = 0
    //    要显示在哪个上面
    var cloudView: View? = null
    //    标识一个粒子存在的时间
    var liveTime: Long = 0

    /**
     * @param activity 当前Activity
     * @param liveTime 标识一个粒子存在的时间
     * @param cloudView 要显示在哪个上面
     */
    init {
        this.particlesPerSecond = 30
//        下雨时间
        this.emitingTime = emitingTime
        this.cloudView = cloudView
        liveTime.let {
            this.liveTime = liveTime
        }
        // The caller's rate replaces the 30 set above; 30 remains only when the argument is
        // omitted.
        particlesPerSecond.let {
            this.particlesPerSecond = particlesPerSecond
        }
        // Positive acceleration at 90 degrees and vertical speeds from 0.3 to 0.6, with zero
        // horizontal speed, make particles fall straight down; they fade on an accelerating curve
        // over 200 ms and scale from 1.5x to 2.5x.
        particleSystem = ParticleSystem(activity, 100, resId, liveTime, R.id.rainLayout)
                .setAcceleration(0.0002f, 90)
                .setSpeedByComponentsRange(0f, 0f, 0.3f, 0.6f)
                .setFadeOut(200, AccelerateInterpolator())
                .setScaleRange(1.5f, 2.5f)
        // A random starting rotation from 0 to 270 degrees is added only when rotation is
        // requested.
        if (rotation) {
            particleSystem?.setInitialRotationRange(0, 270)
        }
    }

    fun start() {
        if (start) {
            return
        }
        start = true
        // Cancelling first clears any leftover particles, so a restart does not stack onto an old
        // shower.
        particleSystem?.cancel()
        particleSystem?.emit(cloudView, 80, particlesPerSecond, emitingTime)
//        动画结束后重置状态
        cloudView?.postDelayed({
            // With the 3000 and 10000 used by GoldCoinAnimator, the flag clears after 13000 ms.
            start = false
        }, emitingTime + liveTime)
    }
}
