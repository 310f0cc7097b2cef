/*
 * Shows a Tencent GDT splash ad at app startup, reports its lifecycle to the startup log and
 * analytics, and tells a listener when the ad flow ends. newInstance stores the ad config in the
 * arguments and keeps the listener in a field. onViewCreated sizes the ad container, applies the
 * config and starts the fetch, with the fragment itself as the SDK callback. The SDK then calls
 * onADPresent, onADTick and onADClicked, which update the shared fields startupTime,
 * adCountDownTime and isADClicked. The flow ends in onADDismissed or onNoAD, which read those
 * fields and both call startupTencentAdFinish.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsStartupLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.startup.helper.StartupMediaHelper
import com.brimetia.live.liveshow.ui.startup.model.StartupAdHelperModel
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.actions.StartupLogAction
import quavarix.android.framework.logger.type.StartupAdType
import quavarix.android.framework.screenadapt.ScreenAdaptHelper
import quavarix.android.framework.util.setViewPaddingStatusBar

class StartupTencentAdFragment : BaseFragment(), SplashADListener {

    /**
     * Read lazily from the arguments bundle, so it is null when the fragment was built without
     * newInstance; every report then sends a null id.
     */
    private val startupConfig: StartupAdHelperModel? by lazy {
        arguments?.getModel(StartupAdHelperModel::class.java)
    }
    /**
     * Set only by newInstance. When it is null, both finish calls are skipped.
     */
    private var listener: StartupTencentAdFragmentListener? = null
    private var isADClicked: Boolean = false
    private var startupTime = 0L
    /**
     * Holds the seconds left at the last tick. The sentinel 1000 means no tick has arrived yet,
     * which lets onADDismissed tell a skip apart from an ad that never counted down.
     */
    private var adCountDownTime = PositiveInfinityAdCountDownTime

    companion object {
        private const val PositiveInfinityAdCountDownTime = 1000.0f
        /**
         * Shared start timestamp in milliseconds. onADPresent and onNoAD report the seconds
         * between it and their own call.
         */
        var launchTime: Long = 0

        fun newInstance(
            startupMediaConfig: StartupAdHelperModel,
            listener: StartupTencentAdFragmentListener
        ): StartupTencentAdFragment =
            StartupTencentAdFragment().apply {
                arguments = Bundle().apply { putModel(startupMediaConfig) }
                this.listener = listener
            }
    }

    interface StartupTencentAdFragmentListener {
        fun startupTencentAdFinish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only when a container exists. With a null container the view is null, so
        // onViewCreated never runs and no ad is fetched.
        return container?.appInflate(R.layout.fragment_startup_tencent_ad)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.also {
            setViewPaddingStatusBar(it, view.findViewById<TextView>(R.id.startupTencentAdSkipView))
        }

        //设置 未设置到的 视频尺寸 为显示尺寸的4/5
        requireView().findViewById<FrameLayout>(R.id.startupTencentAdContainer).layoutParams.also {
            // Multiplies before dividing in integers, e.g. a 2000 px screen gives 2000 * 4 / 5 =
            // 1600 px.
            it.height = context.getScreenHeight() * 4 / 5
        }

        //使用配置覆盖代码的配置
        StartupMediaHelper.customStartupMediaConfig(startupConfig)

        fetchSplashAD(
            requireActivity(),
            requireView().findViewById(R.id.startupTencentAdContainer),
            this
        )
    }

    private fun fetchSplashAD(activity: Activity, adContainer: ViewGroup, adListener: SplashADListener) {
        // Hands the skip TextView to the SDK with the container and listener. fetchAndShowIn both
        // loads the ad and shows it in the container.
        SplashAD(activity, requireView().findViewById<TextView>(R.id.startupTencentAdSkipView),
            "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", adListener, 5000).fetchAndShowIn(adContainer)
    }

    /**
     * 广告可能被用户点击了或者展示时间到了，ad页面被关掉了
     */
    override fun onADDismissed() {
        val elapsedMillis = System.currentTimeMillis() - startupTime
        Log.d("StartupTencentAd", "onADDismissed  elapsedMillis:$elapsedMillis  isADClicked:$isADClicked  adCountDownTime:$adCountDownTime")
        // Logs a skip on every dismissal, even when the ad ran its full time.
        StartupLogAction.logSplashSkip(null, elapsedMillis, StartupAdType.GdtSplashAd)

        // 广告已展示满 5000ms 时，将跳过倒计时显示为 0
        if (elapsedMillis >= 5000) {
            requireView().findViewById<TextView>(R.id.startupTencentAdSkipView)?.also {
                it.text = getString(R.string.tencent_skip, 0)
            }
        }

        // 未点击广告时，区分正常展示完成与点击跳过并上报
        if (!isADClicked) {
            when {
                // The last tick had one second or less left, e.g. 800 ms gives 0.8. This counts as
                // a full display.
                adCountDownTime <= 1 -> {
                    // 广告正常展示完成
                    SensorsStartupLog.startupCompleteDisplay("广点通", startupConfig?.startupMediaModel?.id)
                }
                // Any other ticked value, e.g. 3200 ms gives 3.2, counts as a skip click. If no
                // tick ever arrived, neither event is sent.
                adCountDownTime != PositiveInfinityAdCountDownTime -> {
                    // 点击了跳过
                    SensorsStartupLog.skipClick("广点通", startupConfig?.startupMediaModel?.id)

                }
            }
        }
        // Runs after every report, so the listener can move on whether or not the ad was clicked.
        listener?.startupTencentAdFinish()
    }

    /**
     * 广告展示出来时回调
     */
    override fun onADPresent() {
        requireView().findViewById<TextView>(R.id.startupTencentAdSkipView)?.also {
            it.visibility = View.VISIBLE
        }

        // 记录广告开始展示的时间
        startupTime = System.currentTimeMillis()
        StartupLogAction.logSplashShow(null, StartupAdType.GdtSplashAd)
        Log.d("SensorsAnalytics", "launchTime:  "+launchTime +"   currentTimeMillis - mils :"+(System.currentTimeMillis() -launchTime))

        // Sends success with no error, plus the seconds since launchTime, e.g. 2500 ms gives 2.5.
        SensorsStartupLog.startupShow("广点通",startupConfig?.startupMediaModel?.id, true,null,
                (System.currentTimeMillis() - launchTime).toFloat() / 1_000L)

    }

    /**
     * 广告加载出错时传出ADError对象描述错误，并回调
     */
    override fun onNoAD(adError: AdError?) {
        Log.d("StartupTencentAd", "onNoAD   errorCode:${adError?.errorCode}   errorMsg:${adError?.errorMsg}")

        // Reports failure. A null adError turns the error code into the text "null".
        SensorsStartupLog.startupShow("广点通",startupConfig?.startupMediaModel?.id, false,
                adError?.errorCode.toString(), (System.currentTimeMillis() - launchTime).toFloat() / 1_000L)

        AlohaLiveShow.applicationHelper.setCrashlyticesLog(
            "StartupTencentAdFragment onNoAD errorCode:${adError?.errorCode} errorMsg:${adError?.errorMsg}"
        )
        listener?.startupTencentAdFinish()
    }

    /**
     *广告曝光时回调
     */
    override fun onADExposure(){
    }

    /**
     * 广告被用户点击后回调
     */
    override fun onADClicked() {
        // Once set, this suppresses the completion and skip reports in onADDismissed.
        isADClicked = true
        StartupLogAction.logSplashClick(null, System.currentTimeMillis() - startupTime, StartupAdType.GdtSplashAd)

        SensorsStartupLog.startupClick("广点通",startupConfig?.startupMediaModel?.id)
    }

    /**
     * 倒计时回调
     */
    override fun onADTick(millisUntilFinished: Long) {
        // Stores the time left in seconds, for the checks in onADDismissed.
        adCountDownTime = millisUntilFinished.toFloat() / 1000.0f
        requireView().findViewById<TextView>(R.id.startupTencentAdSkipView)?.also {
            // The label rounds up: 3200 ms shows 3 + 1 = 4, and 800 ms shows 0 + 1 = 1.
            it.text = getString(R.string.tencent_skip, millisUntilFinished / 1000 + 1)
        }
    }

    /**
     * Scales the launcher icon's intrinsic size and the bottom-margin dimension through
     * ScreenAdaptHelper, then applies them to the logo view. Nothing happens when there is no
     * context or the drawable is missing.
     */
    private fun cancelAdaptLogoImage() {
        context?.also { context ->
            ContextCompat.getDrawable(context, R.drawable.ic_launcher_icon)?.also { drawable ->
                val adaptedWidth = ScreenAdaptHelper.scaleToDevice(context, drawable.intrinsicWidth)
                val adaptedHeight = ScreenAdaptHelper.scaleToDevice(context, drawable.intrinsicHeight)
                // The chained also calls run only when the params are
                // ConstraintLayout.LayoutParams.
                val layoutParams = (requireView().findViewById<ImageView>(R.id.startupAdLogoImageView).layoutParams as? ConstraintLayout.LayoutParams)?.also {
                    it.width = adaptedWidth
                }?.also {
                    it.height = adaptedHeight
                }?.also {
                    it.bottomMargin = ScreenAdaptHelper.scaleToDevice(context, context.resources.getDimensionPixelSize(R.dimen.ic_launcher_icon_bottom_margin))
                }
                requireView().findViewById<ImageView>(R.id.startupAdLogoImageView).setLayoutParams(layoutParams)
            }
        }
    }

}
