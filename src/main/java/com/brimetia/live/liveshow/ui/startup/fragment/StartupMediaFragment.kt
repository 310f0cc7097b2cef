/*
 * Shows a startup image ad with a skip countdown, then hands control back through
 * StartupMediaListener. newInstance stores the config in arguments and sets the listener directly.
 * onViewCreated reads the config, sizes and loads the images, logs the show, and starts a
 * ValueAnimator whose end calls startupMediaFinish. Skip, an image tap and onPause all stop that
 * animator, and whether its end callback still fires decides whether finish is reported.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsStartupLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.startup.helper.StartupMediaHelper
import com.brimetia.live.liveshow.ui.startup.model.StartupAdHelperModel

import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.actions.StartupLogAction
import quavarix.android.framework.logger.type.StartupAdType
import quavarix.android.framework.view.AHImageView

/**
 * 首页广告
 */
class StartupMediaFragment : BaseFragment() {
    companion object {
        fun newInstance(
            startupMediaConfig: StartupAdHelperModel,
            listener: StartupMediaListener?
        ): StartupMediaFragment {
            return StartupMediaFragment().apply {
                arguments = Bundle().apply {
                    putModel(startupMediaConfig)
                }
                // The listener is kept only in this field, not in arguments, so a fragment rebuilt
                // from saved state has a null listener and its finish and openUrl calls do
                // nothing.
                this.listener = listener
            }
        }
    }
    private var listener: StartupMediaListener? = null

    /**
     * Read once on first use; when null, onViewCreated only sizes the top image and shows or logs
     * nothing else.
     */
    private val startupConfig: StartupAdHelperModel? by lazy {
        arguments?.getModel(StartupAdHelperModel::class.java)
    }

    private val topImageHeight by lazy {
        // Integer division comes first: a 1080 px short side gives 1080 / 3 * 5 = 1800 on long
        // screens and 1080 / 9 * 13 = 1560 otherwise.
        if (Size.instance.isLongScreen(activity)) {
            // 长屏幕
            Size.instance.getShortSide(activity) / 3 * 5
        } else {
            // 宽屏幕
            Size.instance.getShortSide(activity) / 9 * 13
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_aloha_startup_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 记录显示
        val startTime = System.currentTimeMillis()
        StartupMediaHelper.customStartupMediaConfig(startupConfig)
        requireView().findViewById<AHImageView>(R.id.topImageView).layoutParams.height =
            topImageHeight
        startupConfig?.let { config ->
            StartupLogAction.instance.logSplashShow(
                startupConfig?.startupMediaModel?.id,
                StartupAdType.Image
            )
            SensorsStartupLog.startupShow(
                "图片",
                startupConfig?.startupMediaModel?.id, true, null, 0f
            )
            requireView().findViewById<AHImageView>(R.id.topImageView).setImageURI("file://" + config.path)
            requireView().findViewById<AHImageView>(R.id.bottomImageView).apply {
                appLoad(config.startupMediaModel?.imageLogo)
            }
            // With no showTime the ad lasts 2000 ms; skipTime is whole seconds, so 2500 ms gives 2
            // and anything under 1000 ms gives 0.
            var showTime = config.startupMediaModel?.showTime ?: 2000L
            val skipTime = (showTime / 1000).toInt()
            // The animated int rises toward skipTime over showTime, so the label skipTime - index
            // counts down, e.g. 2, 1, 0 for 2000 ms.
            countDownAnimator = ValueAnimator.ofInt(skipTime).apply {
                duration = showTime
                interpolator = LinearInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // Also runs when the animator is cancelled with this listener still
                        // attached, as on an image tap with a URL and in onPause.
                        listener?.startupMediaFinish()
                    }
                })
                addUpdateListener { animator ->
                    val index = (animator.animatedValue as Int)
                    val time = skipTime - index
                    // Reached when index equals skipTime; if skipTime is 0, every update takes
                    // this branch.
                    if (time == 0) {
                        // 完全显示
                        StartupLogAction.instance.logSplashComplete(
                            startupConfig?.startupMediaModel?.id,
                            StartupAdType.Image
                        )
                        SensorsStartupLog.startupCompleteDisplay(
                            "图片",
                            startupConfig?.startupMediaModel?.id
                        )
                    }
                    requireView().findViewById<TextView>(R.id.skipTextView).text =
                        context?.getString(R.string.advertisement_skip_count, skipTime - index)
                }
            }
            countDownAnimator?.start()
            requireView().findViewById<TextView>(R.id.skipTextView).onSingleClick {
                StartupLogAction.instance.logSplashSkip(
                    startupConfig?.startupMediaModel?.id,
                    System.currentTimeMillis() - startTime,
                    StartupAdType.Image
                )
                SensorsStartupLog.skipClick(
                    "图片",
                    startupConfig?.startupMediaModel?.id
                )
                // Listeners are removed before cancel so the end callback does not report finish
                // again after the explicit call below.
                countDownAnimator?.removeAllListeners()
                countDownAnimator?.cancel()
                listener?.startupMediaFinish()
            }
            requireView().findViewById<AHImageView>(R.id.topImageView).onSingleClick {
                // Cancelling here triggers onAnimationEnd, so finish is reported before openUrl;
                // with no URL the countdown keeps running and openUrl still gets the null or empty
                // value.
                if (!config.startupMediaModel?.url.isNullOrEmpty()) {
                    // 点击跳转停止倒计时 退出广告
                    countDownAnimator?.cancel()
                }
                StartupLogAction.instance.logSplashClick(
                    startupConfig?.startupMediaModel?.id,
                    System.currentTimeMillis() - startTime,
                    StartupAdType.Image
                )
                SensorsStartupLog.startupClick(
                    "图片",
                    startupConfig?.startupMediaModel?.id
                )
                listener?.openUrl(config.startupMediaModel?.url)
            }
        }
    }
    /**
     * Stays null without a config, so the cancel calls then do nothing.
     */
    private var countDownAnimator: Animator? = null
    override fun onPause() {
        super.onPause()
        // Cancel keeps the listeners, so pausing mid-countdown ends the ad through
        // startupMediaFinish.
        countDownAnimator?.cancel()
    }

}
