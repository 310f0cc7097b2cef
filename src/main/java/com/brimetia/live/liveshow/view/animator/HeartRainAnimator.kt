/*
 * Makes hearts rise from a given view with a Leonids ParticleSystem that is configured once here
 * and fired by start(). The start flag keeps runs from overlapping: start() sets it, and a delayed
 * post on the view clears it once emitting time plus particle life has passed.
 */
package com.brimetia.live.liveshow.view.animator

import android.app.Activity
import android.view.View

import com.brimetia.live.liveshow.R
import com.plattysoft.leonids.ParticleSystem

class HeartRainAnimator(activity: Activity, cloudView: View, liveTime: Long, emitingTime: Int, particlesPerSecond: Int = 30) {
    //    粒子系统
    var particleSystem: ParticleSystem? = null
    //    当前动画的状态
    var start: Boolean = false
    //   设置用户下雨的频率
    var particlesPerSecond: Int = 30
    //    下雨的时间
    var emitingTime: Int = 0
    /**
     * @param activity 当前Activity
     * @param liveTime 标识一个粒子存在的时间
     * @param cloudView 要显示在哪个上面
     */
    var cloudView: View? = null
    //    标识一个粒子存在的时间
    var liveTime: Long = 0

    init {
//        频率
        this.particlesPerSecond = 30
//        下雨时间
        this.emitingTime = emitingTime
        this.cloudView = cloudView
        liveTime.let {
            this.liveTime = liveTime
        }
        // The constructor argument overwrites the 30 set above, so 30 applies only when the caller
        // leaves the parameter out.
        particlesPerSecond.let {
            this.particlesPerSecond = particlesPerSecond
        }
        // At most 100 particles are drawn in the view with id rainLayout; a tiny negative
        // acceleration at 90 degrees and negative vertical speeds carry hearts upward, with fading
        // over 2000 ms and scales between 1x and 2.5x.
        particleSystem = ParticleSystem(activity, 100, R.mipmap.heart_icon, liveTime, R.id.rainLayout)
                .setAcceleration(-0.0000002f, 90)
                .setSpeedByComponentsRange(-0.1f, 0.1f, -0.15f, -0.25f)
                .setFadeOut(2000)
//设置大小
                .setScaleRange(1f, 2.5f)
                .setInitialRotationRange(-20, 20)
    }

    fun start() {
        if (start) {
            return
        }
        start = true
        // Cancelling first clears particles left from an earlier run before the new emission
        // starts.
        particleSystem?.cancel()
        particleSystem?.emit(cloudView, 48, particlesPerSecond, emitingTime)
//        动画结束后重置状态
        cloudView?.postDelayed({
            start = false
        }, emitingTime + liveTime)
    }
}
