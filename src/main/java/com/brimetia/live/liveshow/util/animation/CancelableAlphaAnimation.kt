/*
 * Fades a single view out after a delay and lets that fade be cancelled. startAlphaAnimation makes
 * the view visible and posts a shared Runnable with the delay. When the Runnable runs, it plays a
 * 1-to-0 AlphaAnimation; at the end the view is hidden and alphaAnimationEnd is called. Starting
 * again, or calling stopAlphaAnimation, first clears the animation and removes the pending
 * Runnable.
 */
package com.brimetia.live.liveshow.util.animation

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class CancelableAlphaAnimation {

    /**
     * 渐变动画的持续时间
     */
    private var duration: Long = 500L
    /**
     * 渐变动画的目标view
     */
    private var targetView: View? = null
    /**
     * 渐变动画结束调用
     */
    var alphaAnimationEnd:(() -> Unit)? = null

    /**
     * 渐变消失的Runnable
     */
    private val runnable = Runnable {
        val animation = AlphaAnimation(1.0f,0.0f)
        animation.duration = duration
        animation.setAnimationListener(object:Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {

            }

            // A view animation does not keep the faded alpha after it ends by default, so the view
            // is set INVISIBLE here to stay hidden.
            override fun onAnimationEnd(animation: Animation) {
                targetView?.visibility = View.INVISIBLE
                alphaAnimationEnd?.invoke()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        targetView?.startAnimation(animation)
    }

    /**
     * 开始执行渐变动画
     * @param view 要渐变的view
     * @param durationTime  渐变过程持续时间
     * @param delayGoneTime 渐变延迟开始时间
     */
    fun startAlphaAnimation(view: View, durationTime:Long, delayGoneTime:Long){
        // 清除view渐变的动画效果
        targetView?.clearAnimation()
        // 取消view对应的渐变Runnable
        try{
            // One Runnable instance is shared, so removing it from the previous target cancels a
            // fade that is still waiting out its delay.
            targetView?.removeCallbacks(runnable)
        }catch (e:Exception){
            e.printStackTrace()
        }
        targetView = view
        targetView?.visibility = View.VISIBLE
        duration = durationTime
        targetView?.postDelayed(runnable,delayGoneTime)
    }

    /**
     * 停止单个view的渐变动画
     * @param view 要停止渐变的view
     * @param visibility 结束渐变后目标view的可见性
     */
    fun stopAlphaAnimation(view:View ?,visibility:Int = View.INVISIBLE){
        // 清除view渐变的动画效果
        view?.clearAnimation()
        // 取消view对应的渐变Runnable
        try{
            view?.removeCallbacks(runnable)
            view?.visibility = visibility
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

}
