/*
 * Runs a full-screen camera that either takes a still photo or records a multi-clip short video
 * through NvsStreamingContext, and hands the resulting file path back to the caller with
 * IS_TAKE_PHOTO and MEDIA_PATH. In video mode each press records one mp4 into
 * recordVideoParameterList while the progress bar shows the running total. When the user taps
 * complete, or the total reaches videoMaxSeconds, the clips are appended to one timeline track and
 * compiled into a single file. In photo mode a brief clip is recorded; the duration callback then
 * stops it and saves its first frame as a JPEG. Filter and beauty capture effects, the lens index
 * and the preview ratio are shared state. The two tab-switch methods set videoRecord first and
 * then call switchCameraMode, whose flash checks and effect setup read that field.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.FloatEvaluator
import android.animation.IntEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.liveshow.ui.publisher.model.CameraStarterModel
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import com.brimetia.live.liveshow.ui.publisher.model.VideoParameterModel
import com.brimetia.live.liveshow.ui.publisher.view.FilterTabLayout
import com.brimetia.live.liveshow.ui.publisher.view.RecordButtonView
import com.brimetia.live.liveshow.ui.publisher.view.RecordProgressBar
import com.brimetia.live.liveshow.util.animation.CancelableAlphaAnimation
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsCaptureVideoFx
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoResolution
import com.meicam.sdk.NvsVideoTrack
import java.io.File
import java.util.Hashtable
import kotlinx.android.synthetic.main.activity_camera.*
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.logger.actions.PublisherLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.withAlpha

/**
 * Implements the SDK's capture-device, recording-duration and recording-started callbacks, plus
 * listeners for the record button, progress bar and filter tabs. All of them are registered in
 * onCreate, and the three SDK callbacks are cleared again in onDestroy.
 */
class CameraActivity : BaseActivity(), FilterTabLayout.FilterTabLayoutClickListener,
    RecordButtonView.RecordButtonListener, RecordProgressBar.RecordProgressBarListener,
    NvsStreamingContext.CaptureDeviceCallback,
    NvsStreamingContext.CaptureRecordingDurationCallback,
    NvsStreamingContext.CaptureRecordingStartedCallback {
    companion object {

        //传递进入拍照键的值  路径值
        const val IS_TAKE_PHOTO = "IS_TAKE_PHOTO"
        const val MEDIA_PATH = "MEDIA_PATH"

        //相机ActivityResult请求码
        private const val cameraActivityRequestCode: Int = 1

        //视频录制时长限制值
        var videoMaxSeconds: Int = 15

        //滤镜资源id
        val filterFxPackageIdList: MutableMap<String, StringBuilder> = mutableMapOf()

        /**
         * 跳转
         */
        fun starter(
            activity: Activity?,
            requestCode: Int,
            model: CameraStarterModel
        ) {
            // The model travels as an intent extra and is read back with getModel in onCreate. It
            // decides the default mode and whether the square-only Avatar layout is used.
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putModel(model)
            activity?.startActivityForResult(intent, requestCode)
            // Runs after startActivityForResult so the camera slides up from the bottom; onCreate
            // passes the top-to-bottom animation to setPendingTransition for leaving.
            BaseActivity.overridePendingTransition(
                activity,
                R.anim.activity_bottom_to_top_anim,
                R.anim.activity_nothing
            )
        }
    }

    //接收传递的可选择多媒体模式
    private var cameraStarterModel: CameraStarterModel? = null

    //摄像设备
    private var currentDeviceIndex = LocalStoreSettings.cameraLensFacing.value ?: Int.MAX_VALUE

    //滤镜、美颜特效
    private var filterFx: NvsCaptureVideoFx? = null
    /**
     * Created on first use by applyBeautySkinFx and reused for later level changes.
     * configTakePhotoVideoFx removes it and sets it back to null, so video mode appends a fresh
     * one.
     */
    private var beautyFx: NvsCaptureVideoFx? = null

    //录视频和拍照界面切换
    internal var videoRecord = false

    //视频流上下文;创建时间线相关ctx
    private var streamingContext: NvsStreamingContext? = null

    //录制后的片段
    internal var recordVideoParameterList: ArrayList<VideoParameterModel> = arrayListOf()
    /**
     * Ratio of the last preview start, written by startCapturePreview. onResume and the lens
     * switch restart the preview with it, and the aspect button toggles on whether it is exactly
     * 3:4.
     */
    private var currentRational: NvsRational? = null

    //录制后的文件定制时间线
    private var timeLine: NvsTimeline? = null

    //手势监听
    private var gestureDetector: GestureDetector? = null

    //倒计时Index
    private var countDownListIndex = 0
    /**
     * Each pair holds a countdown in seconds and its icon. Tapping the timer button steps through
     * the indices, and enterRecordAction reads the seconds for the current index.
     */
    private val countDownTimeLengthList: List<Pair<Int, Int>> = listOf(
        Pair(0, R.mipmap.count_down_zero),
        Pair(3, R.mipmap.count_down_three),
        Pair(10, R.mipmap.count_down_ten)
    )

    //透明度动画，开始录制或录制已完成 显示提示语
    private val cancelableAlphaAnimation = CancelableAlphaAnimation()

    //预置滤镜Index
    internal var currentFilterIndex: Int = 0

    //美颜Index
    private var currentBeautySkinIndex: Int = LocalStoreSettings.recordVideoBeautySkinLevel.value ?: 1

    //画幅比例
    enum class CameraScale(val scale: Float) {

        Square(1F),
        /**
         * adjustLiveWindowLayout picks sizes by matching the constant itself rather than reading
         * scale.
         */
        SixteenRatioNine((16.0 / 9.0).toFloat()),
        FourRatioThree((4.0 / 3.0).toFloat())

    }

    /**
     * Holds the layout that adjustLiveWindowLayout applied last.
     */
    private var currentCameraScale: CameraScale = CameraScale.FourRatioThree

    //闪光灯状态
    private var takePhotoIsFlashOn = false

    //录制按钮动画
    private var initToRecordingAnimator: AnimatorSet? = null
    private var externalCircleAnimator: ValueAnimator? = null
    private var shadowColorAnimator: ObjectAnimator? = null

    /**
     * Threshold compared with the duration reported by onCaptureRecordingDuration in photo mode.
     * Once the duration exceeds it, the photo clip is stopped and its frame is extracted.
     */
    private val takePhotoRecordTime = 50 * 1000

    /**
     * Makes the photo completion path run once per shot, because the duration callback keeps
     * firing until recording actually stops. Re-armed in onResume.
     */
    private var takePhotoCallbackOnlyOnce = true

    /**
     * 初始化
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Keeps the display awake during previews and recordings that may run without touch input.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //全屏展示
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        //实例化ctx
        streamingContext = NvsStreamingContext.getInstance()
        // Reuses the process-wide streaming context when one exists, and initialises it from the
        // packaged license asset only when getInstance returns null.
        if (streamingContext == null)
            streamingContext =
                NvsStreamingContext.init(
                    this,
                    "assets:/meicamlic/1899-84-338c7dd06e19be48c4b0525418186a6c.lic",
                    1
                )
        //设置布局
        setContentView(R.layout.activity_camera)
        // Must follow setContentView and precede initView, which branches on the model's
        // mediaActionType and startPosition.
        cameraStarterModel = intent.getModel(CameraStarterModel::class.java)


        // Registered before checkCaptureDeviceCount connects the live window, so preview-started
        // and duration events reach this activity from the first preview on.
        streamingContext?.setCaptureDeviceCallback(this)
        streamingContext?.setCaptureRecordingDurationCallback(this)
        streamingContext?.setCaptureRecordingStartedCallback(this)

        //设置接口回调
        videoRecordButton.setRecordButtonListener(this)
        recordProgressBar.setRecordCompleteListener(this)

        //手势回调
        initGestureDetector()
        //检查摄像头设备数量
        checkCaptureDeviceCount()
        //安装滤镜镜头包
        installAssetPackage()
        //页面初始化
        initView()
        //按钮点击事件绑定
        bindClickEvent()

        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)

        // initView's ALL branch never starts a preview, so the ratio is still null there.
        // Defaulting it to 3:4 lets onResume start the first preview at that ratio.
        if (currentRational == null) currentRational = NvsRational(3, 4)

    }

    override fun onCaptureDeviceCapsReady(deviceIndex: Int) {
        Log.d("CameraActivity", "onCaptureDeviceCapsReady")
    }

    override fun onCaptureDevicePreviewResolutionReady(deviceIndex: Int) {
        Log.d("CameraActivity", "onCaptureDevicePreviewResolutionReady")
    }

    override fun onCaptureDevicePreviewStarted(deviceIndex: Int) {
        Log.d("CameraActivity", "onCaptureDevicePreviewStarted")
        // The preview start is what reveals the live window: the shutter animation makes it
        // visible and slides the black covers apart.
        startBlackCoverAnimation()
    }

    override fun onCaptureDeviceStopped(deviceIndex: Int) {
        Log.d("CameraActivity", "onCaptureDeviceStopped")
    }

    override fun onCaptureDeviceError(deviceIndex: Int, errorCode: Int) {
        Log.d("CameraActivity", "onCaptureDeviceError")
    }

    /**
     * 设置各组件尺寸大小
     */
    private fun initView() {

        //测量功能切换栏
        selectFunctionLayout.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth(this), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight(this), View.MeasureSpec.AT_MOST)
        )

        // Places selectFunctionLayout so that the point a quarter across it (takePhotoX) or three
        // quarters across it (videoRecordX) sits at screen centre. Example: screen width 1080 and
        // measured width 400 give 540 − 100 = 440 and 540 − 300 = 240; the integer division
        // happens before the multiplication by 3.
        val takePhotoX = (screenWidth(this) / 2 - selectFunctionLayout.measuredWidth / 4).toFloat()
        val videoRecordX =
            (screenWidth(this) / 2 - selectFunctionLayout.measuredWidth / 4 * 3).toFloat()


        // A missing starter model counts as ALL. Single-mode types hide the other tab and call the
        // switch method, which also starts the preview. ALL only applies photo mode and the 4:3
        // layout, leaving the preview start to onResume.
        when (cameraStarterModel?.mediaActionType ?: MediaActionType.ALL) {
            MediaActionType.TakePhoto -> {
                //默认拍照
                selectFunctionLayout.x = takePhotoX
                videoRecordLayout.visibility = View.INVISIBLE
                switchToTakePhoto()
            }
            MediaActionType.VideoRecord -> {
                //默认录制短视频
                selectFunctionLayout.x = videoRecordX
                takePhotoLayout.visibility = View.INVISIBLE
                switchToVideoRecord()
            }
            MediaActionType.ALL -> {
                //默认拍照
                selectFunctionLayout.x = takePhotoX
                switchCameraMode(false)
                adjustLiveWindowLayout(CameraScale.FourRatioThree)
            }
            else -> {
            }
        }


        //预览填充模式
        cameraLiveWindow.fillMode = 0

        //录制按钮布局的中心位置
        val recordBtnLayoutY = if (lessThanSpecifiedAspectRatio()) {
            // Centres the record button in the band between the bottom of a 4:3 preview and the
            // top of selectFunctionLayout, adding the 76dp top margin on tall screens. Example at
            // density 3 with a 150 px bar: 1080x2340 gives 228 + 1440 + (2340 − 1440 − 150 − 228)
            // / 2 = 1929, and 1080x1920 gives 1440 + (1920 − 1440 − 150) / 2 = 1605.
            dpToPx(this, 76) + screenWidth(this) * 4 / 3 +
                    ((screenHeight(this) - screenWidth(this) * 4 / 3 - selectFunctionLayout.measuredHeight - dpToPx(
                        this, 76
                    )) / 2)
        } else {
            screenWidth(this) * 4 / 3 + (screenHeight(this) - screenWidth(this) * 4 / 3 - selectFunctionLayout.measuredHeight) / 2
        }

        //录制按钮
        val rl: RelativeLayout = findViewById(R.id.startRecordLayout)
        // Measured by hand because no layout pass has happened yet in onCreate, and the y offset
        // below needs measuredHeight.
        rl.measure(View.MeasureSpec.makeMeasureSpec(screenWidth(this), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight(this), View.MeasureSpec.AT_MOST))

        // Turns the centre position into the layout's top edge.
        startRecordLayout.y = (recordBtnLayoutY - startRecordLayout.measuredHeight / 2).toFloat()

        //进度条位置
        progressBarContainerLayout.y = (startRecordLayout.y - dpToPx(this, 26))

        //进度条圆角
        val cornerRadius = dpToPx(this, 2).toFloat()
        // Progress container and tip are stacked upward from the record button, so all of them
        // move together if the button's position changes.
        progressBarContainerLayout.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius)

        //提示语
        recordProgressTip.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth(this) / 2, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenWidth(this) / 2, View.MeasureSpec.AT_MOST)
        )

        // Puts the tip 14dp above the progress bar, using its height when measured at up to half
        // the screen width.
        recordProgressTip.y =
            (progressBarContainerLayout.y - dpToPx(this, 14)) - recordProgressTip.measuredHeight

        //录制时间
        recordTimeTextView.y = startRecordLayout.y + startRecordLayout.measuredHeight

        //视频录制最大时长，默认15秒
        videoMaxSeconds = (LocalStoreSettings.constantsResult.value?.videoMaxSeconds ?: 15f).toInt()

        //视频片段最大时长
        recordProgressBar.setMaxRecordTime(videoMaxSeconds * 1000L)

    }

    /**
     * 录制结束后，合成视频文件
     */
    private fun compileVideoFile() {

        // With no clips there is nothing to compile, and the first clip's path is needed below for
        // the output size.
        if (recordVideoParameterList.isEmpty()) return

        //调起加载框
        progressBarDialog.visibility = View.VISIBLE

        progressBarDialog.setUnFinishText(R.string.processing)
        // The output timeline takes its size from the first recorded clip. It falls back to
        // 720x720 when the file info or the video stream is unavailable.
        val recordVideoDimension =
            streamingContext?.getAVFileInfo(recordVideoParameterList[0].videoPath)?.getVideoStreamDimension(0)
        val recordVideoWidth = recordVideoDimension?.width ?: 720
        val recordVideoHeight = recordVideoDimension?.height ?: 720

        val videoEditRes = NvsVideoResolution().apply {
            // Width is rounded down to a multiple of 4 and height to a multiple of 2; for example
            // a 722x1281 clip gives a 720x1280 timeline.
            imageWidth = (recordVideoWidth - recordVideoWidth % 4)
            imageHeight = (recordVideoHeight - recordVideoHeight % 2)
            imagePAR = NvsRational(1, 1)
        }
        // The timeline is fixed at 25 fps with 44100 Hz stereo audio, whatever the clips were
        // captured at.
        val videoFps = NvsRational(25, 1)
        val audioEditRes = NvsAudioResolution().apply {
            sampleRate = 44100
            channelCount = 2
        }
        timeLine = streamingContext?.createTimeline(videoEditRes, videoFps, audioEditRes)
        streamingContext?.connectTimelineWithLiveWindow(timeLine, compileVideoLiveWindow)

        // Every clip goes onto one video track in recording order, so the compiled file plays them
        // back to back.
        val videoTrack: NvsVideoTrack? = timeLine?.appendVideoTrack()

        //添加合成片段
        for (i in recordVideoParameterList) videoTrack?.appendClip(i.videoPath)

        // A timestamped name keeps each compiled output distinct within the cache video directory.
        val videoPath = File(
            FileExtension.cacheVideoDir,
            System.currentTimeMillis().toString() + "_after_record.mp4"
        )
        if (videoPath.exists()) videoPath.delete()
        // Passes the unrounded height of the first clip, not the rounded timeline height.
        streamingContext?.setCustomCompileVideoHeight(recordVideoHeight)
        // Set before compileTimeline so progress and completion for this compile reach the dialog.
        streamingContext?.setCompileCallback(object : NvsStreamingContext.CompileCallback {

            override fun onCompileProgress(timeline: NvsTimeline?, progress: Int) {
                progressBarDialog.setProgress(progress)
            }

            override fun onCompileFinished(timeline: NvsTimeline?) {
                progressBarDialog.setProgress(100)
                // Removes the timeline before finishing, which frees its track and the cached
                // decoder resources.
                removeTimeLine()

                //返回合成后的视频路径
                val intent = Intent()
                intent.putExtra(IS_TAKE_PHOTO, false)
                intent.putExtra(MEDIA_PATH, videoPath.absolutePath)

                // The caller gets cameraActivityRequestCode's value as the result code, together
                // with IS_TAKE_PHOTO false and the compiled file path.
                setResult(cameraActivityRequestCode, intent)
                setPendingTransition(R.anim.activity_nothing, R.anim.fade_out)
                finish()
            }

            override fun onCompileFailed(timeline: NvsTimeline?) {
                // A failure only closes the dialog; the activity stays open and the clips are kept.
                progressBarDialog.visibility = View.GONE
                removeTimeLine()
            }
        })

        // Compiles the whole timeline, from 0 to its duration, into videoPath. The outcome arrives
        // through the callback above.
        timeLine?.apply {
            streamingContext?.compileTimeline(
                this,
                0,
                duration,
                videoPath.absolutePath,
                256,
                1,
                0
            )
        }

    }

    /**
     * 摧毁时间线
     */
    internal fun removeTimeLine() {
        // Removes track 0, the timeline and decoder caches. Called after a compile finishes or
        // fails, after a photo is returned, and in onDestroy; it nulls the field so the next
        // compile builds a new timeline.
        timeLine?.removeVideoTrack(0)
        streamingContext?.removeTimeline(timeLine)
        timeLine = null
        //清除所有未使用的解码资源
        streamingContext?.clearCachedResources(true)
    }

    /**
     * 统计摄像头数量：
     * 如果只有一个摄像头，那么禁用切换按钮
     */
    private fun checkCaptureDeviceCount() {

        // With no capture device the live window is never connected, and currentDeviceIndex keeps
        // its stored or Int.MAX_VALUE value.
        if (streamingContext?.captureDeviceCount == 0) return

        // The lens logic runs only once the preview is connected to cameraLiveWindow.
        if (streamingContext?.connectCapturePreviewWithLiveWindow(cameraLiveWindow) == true) {

            //检查镜头数量
            if (streamingContext != null && streamingContext!!.captureDeviceCount > 1) {
                switchLensImageView.isEnabled = true
            } else if (streamingContext != null && streamingContext!!.captureDeviceCount == 1) {
                switchLensImageView.isEnabled = false
            }

            //切换前后置摄像头，默认是前置
            if (currentDeviceIndex == Int.MAX_VALUE) {

                // Int.MAX_VALUE means no lens was stored. Device 0 is kept unless it is
                // back-facing, in which case device 1 is chosen and saved; a device 0 that is not
                // back-facing is used without being saved.
                currentDeviceIndex = 0
                streamingContext?.apply {
                    if (isCaptureDeviceBackFacing(currentDeviceIndex)) {
                        currentDeviceIndex = 1
                        LocalStoreSettings.cameraLensFacing.value = currentDeviceIndex
                    }

                }
            }

        }
    }


    /**
     * 安装滤镜资源包
     */
    private fun installAssetPackage() {

        // Maps each filter name to its packaged effect file. filterLicFileMap must use the same
        // keys so each package finds its license.
        val filterFileMap: MutableMap<String, String> =
            mutableMapOf(
                Pair("Bangkok", "assets:/filter/6E3A0E72-7490-4320-9291-E785EEFBF4F9.videofx"),
                Pair("HongKong", "assets:/filter/D85032A7-882E-4B13-8949-2FEA222B6911.videofx")
            )
        val filterLicFileMap: MutableMap<String, String> =
            mutableMapOf(
                Pair("Bangkok", "assets:/filterlic/6E3A0E72-7490-4320-9291-E785EEFBF4F9.lic"),
                Pair("HongKong", "assets:/filterlic/D85032A7-882E-4B13-8949-2FEA222B6911.lic")
            )
        for (map in filterFileMap) {
            // A fresh StringBuilder per name receives the installed package id, which
            // applyFilterFx reads back by filterFileName. The map lives in the companion object,
            // so the ids outlive this activity.
            filterFxPackageIdList[map.key] = StringBuilder()
            val result = streamingContext?.assetPackageManager?.installAssetPackage(
                map.value, filterLicFileMap[map.key], 0, true, filterFxPackageIdList[map.key]
            )

            // Only a null result or a code other than 0 or 2 is logged; the loop goes on to the
            // next package either way.
            if (result == null || result != 0 && result != 2)
                Log.d("CameraActivity", "Failed to install asset package!")
        }
    }

    /**
     * 屏幕宽高比是否小于指定值
     */
    private fun lessThanSpecifiedAspectRatio(): Boolean =
        screenWidth(this).toFloat() / screenHeight(this).toFloat() < 0.51f


    //适配布局大小，这里做了兼容部分尺寸
    private fun adjustLiveWindowLayout(scale: CameraScale) {

        //先隐藏预览窗口
        cameraLiveWindow.visibility = View.INVISIBLE

        // Tall screens, below 0.51 width to height (1080x2340 gives 0.46, 1080x1920 gives 0.56),
        // push the container down 76dp and centre the square window in it. Other screens pin the
        // window to the container bottom.
        val cameraLiveWindowMarginTop = if (lessThanSpecifiedAspectRatio()) {
            dpToPx(this, 76)
        } else {
            0
        }
        val alignParentBottom = if (lessThanSpecifiedAspectRatio()) {
            RelativeLayout.CENTER_IN_PARENT
        } else {
            RelativeLayout.ALIGN_PARENT_BOTTOM
        }

        // The window was just hidden and becomes visible again only when
        // onCaptureDevicePreviewStarted runs the shutter animation.
        val normalWidth = screenWidth(this)
        val normalHeight = screenHeight(this)
        // For Square and 4:3 the container is always width × 4/3; for a 1080 px width that is
        // 1440.
        val fourthRatioThirdHeight = normalWidth * 4 / 3

        when (scale) {

            CameraScale.Square -> {

                val layoutParams =
                    RelativeLayout.LayoutParams(normalWidth, fourthRatioThirdHeight).apply {
                        topMargin = cameraLiveWindowMarginTop
                    }
                cameraContainerLayout.layoutParams = layoutParams

                // The square window is width × width inside the 4:3 container, placed by the
                // centre or bottom rule chosen above.
                val cameraWindowParams = RelativeLayout.LayoutParams(normalWidth, normalWidth).apply {
                    addRule(alignParentBottom)
                }
                cameraLiveWindow.layoutParams = cameraWindowParams

            }

            CameraScale.FourRatioThree -> {

                val layoutParams =
                    RelativeLayout.LayoutParams(normalWidth, fourthRatioThirdHeight).apply {
                        topMargin = cameraLiveWindowMarginTop
                    }
                cameraContainerLayout.layoutParams = layoutParams

                cameraLiveWindow.layoutParams =
                    RelativeLayout.LayoutParams(normalWidth, fourthRatioThirdHeight)

            }

            CameraScale.SixteenRatioNine -> {

                // 16:9 fills the whole screen for both the container and the window, with no top
                // margin.
                cameraContainerLayout.layoutParams =
                    RelativeLayout.LayoutParams(normalWidth, normalHeight)

                cameraLiveWindow.layoutParams =
                    RelativeLayout.LayoutParams(normalWidth, normalHeight)

            }

        }

        currentCameraScale = scale

    }


    /**
     * 闪光灯切换
     */
    private fun changeTakePhotoFlashState() {

        // Photo flash is only a flag here; onClick turns the torch on at the shutter when it is
        // set.
        takePhotoIsFlashOn = !takePhotoIsFlashOn

        if (takePhotoIsFlashOn) takePhotoFlashImageView.setImageResource(R.mipmap.flash_on)
        else takePhotoFlashImageView.setImageResource(R.mipmap.flash_off)

    }


    private fun checkTakePhotoFlashState() {
        // Acts only in photo mode: the flash icon is shown for a back-facing lens and removed for
        // any other.
        if (!videoRecord) {
            if (streamingContext!!.isCaptureDeviceBackFacing(currentDeviceIndex))
                takePhotoFlashImageView.visibility = View.VISIBLE
            else takePhotoFlashImageView.visibility = View.GONE
        }
    }


    private fun changeVideoFlashState(view: ImageView) {
        streamingContext?.apply {
            // Video flash toggles the device torch immediately and mirrors the new state in the
            // icon.
            if (isFlashOn) {
                streamingContext?.toggleFlash(false)
                view.setImageResource(R.mipmap.flash_off)
            } else {
                streamingContext?.toggleFlash(true)
                view.setImageResource(R.mipmap.flash_on)
            }
        }

    }

    private fun checkVideoFlashState() {
        // In video mode the flash button shows only for a back-facing lens, with an icon matching
        // the SDK's current flash state. Any other lens leaves it invisible but still taking
        // space.
        if (streamingContext != null && videoRecord) {
            if (streamingContext!!.isCaptureDeviceBackFacing(currentDeviceIndex)) {
                recordFlashImageView.visibility = View.VISIBLE
                if (streamingContext!!.isFlashOn) recordFlashImageView.setImageResource(R.mipmap.flash_on)
                else recordFlashImageView.setImageResource(R.mipmap.flash_off)
            } else recordFlashImageView.visibility = View.INVISIBLE

        }
    }

    //改变tab栏
    internal fun switchToTakePhoto() {

        //切换到拍照
        videoRecord = false

        // Slides the tab bar over 300 ms to the same takePhotoX position that initView computes.
        ObjectAnimator.ofFloat(
            selectFunctionLayout,
            View.TRANSLATION_X,
            selectFunctionLayout.x,
            (screenWidth(this) / 2 - selectFunctionLayout.measuredWidth / 4).toFloat()
        ).apply {
            duration = 300
        }.start()

        // Avatar entries use a square 1:1 preview; every other entry uses 3:4.
        if (cameraStarterModel?.startPosition == CameraStartPosition.Avatar) {
            adjustLiveWindowLayout(CameraScale.Square)
            startCapturePreview(NvsRational(1, 1))
        } else {
            adjustLiveWindowLayout(CameraScale.FourRatioThree)
            startCapturePreview(NvsRational(3, 4))
        }

        // Resets clips, flash icons and effects for photo mode. It must follow videoRecord = false
        // because the flash checks read that field.
        switchCameraMode(false)

        //重置新拍的视频列表
        recordVideoParameterList.clear()

        // The inactive tab is dimmed to half opacity.
        videoRecordLayout.alpha = 0.5F
        takePhotoLayout.alpha = 1F
    }

    //改变tab栏
    private fun switchToVideoRecord() {

        // Set before the layout and switchCameraMode calls because checkVideoFlashState and
        // checkTakePhotoFlashState branch on it.
        videoRecord = true

        ObjectAnimator.ofFloat(
            selectFunctionLayout, View.TRANSLATION_X, selectFunctionLayout.x,
            (screenWidth(this) / 2 - selectFunctionLayout.measuredWidth / 4 * 3).toFloat()
        ).apply {
            duration = 300
        }.start()

        // Video recording always uses the full-screen 9:16 preview.
        adjustLiveWindowLayout(CameraScale.SixteenRatioNine)
        startCapturePreview(NvsRational(9, 16))

        switchCameraMode(true)

        //重置新拍的视频列表
        recordVideoParameterList.clear()

        videoRecordLayout.alpha = 1F
        takePhotoLayout.alpha = 0.5F
    }

    /**
     * 设置点击事件
     */
    private fun bindClickEvent() {

        //拍照按钮
        takePhotoLayout.onSingleClick {
            // A tap on the tab that is already active is ignored, so re-selecting it does not
            // clear the clips.
            if (videoRecord) switchToTakePhoto()
        }

        //录制按钮
        videoRecordLayout.onSingleClick {
            if (!videoRecord) switchToVideoRecord()
        }

        //闪光灯设置
        takePhotoFlashImageView.onSingleClick { changeTakePhotoFlashState() }

        //画幅比例设置
        aspectRatioImageView.onSingleClick {

            //先处理UI
            if (currentRational?.num == 3 && currentRational?.den == 4) {
                // Toggles between 3:4 and 1:1. Any ratio other than exactly 3:4, including 9:16,
                // switches to 3:4.
                aspectRatioImageView.setImageResource(R.mipmap.aspect_ratio_one_one)
                adjustLiveWindowLayout(CameraScale.Square)
                startCapturePreview(NvsRational(1, 1))
            } else {
                aspectRatioImageView.setImageResource(R.mipmap.aspect_ratio_four_three)
                adjustLiveWindowLayout(CameraScale.FourRatioThree)
                startCapturePreview(NvsRational(3, 4))
            }
        }

        //摄像头切换
        switchLensImageView.onSingleClick {

            // Flips between device indices 0 and 1 and persists the choice, so the next camera
            // session opens the same lens.
            currentDeviceIndex = 1 - currentDeviceIndex
            LocalStoreSettings.cameraLensFacing.value = currentDeviceIndex
            checkVideoFlashState()
            checkTakePhotoFlashState()

            //清除该滤镜特效
            if (!videoRecord)
                // Photo mode resets the filter to index 0 and drops the beauty effect; video mode
                // keeps its effects across the lens change.
                configTakePhotoVideoFx()

            // Restarts the preview on the new device at the current ratio.
            startCapturePreview(currentRational)

        }

        //关闭
        closePublisherImageView.onSingleClick { onBackPressed() }

        //删除最后一段已录视频
        deleteRecordTextView.onSingleClick {
            // Removes only the most recent clip. On an empty list deleteVideo returns before the
            // index is used.
            deleteVideo(recordVideoParameterList.lastIndex)
        }

        //定时
        countDownImageView.onSingleClick {
            // Steps through the three entries and wraps, so the timer goes 0 s, 3 s, 10 s and back
            // to 0 s.
            countDownListIndex += 1
            if (countDownListIndex >= countDownTimeLengthList.size) countDownListIndex = 0
            countDownImageView.setImageResource(countDownTimeLengthList[countDownListIndex].second)
        }

        // Compiles only when the clips add up to at least 3000 ms; otherwise the minimum-length
        // tip is shown through cancelableAlphaAnimation.
        completeTextView.onSingleClick {

            //是否满足最小视频要求
            if (isAchievedMinRecordTime()) {
                //拍摄完成
                PublisherLogAction.logPublishNextPage(
                    true,
                    false,
                    ActionLog.ActionLogModule.PublishShoot,
                    ActionLog.ActionLogModule.PublishAdjustment,
                    recordVideoParameterList.size
                )
                compileVideoFile()
            } else {
                //拍摄不足 3 秒
                recordProgressTip.text = getString(R.string.shortest_record_three_seconds)
                cancelableAlphaAnimation.startAlphaAnimation(
                    recordProgressTip,
                    300,
                    3000
                )
            }

        }

        //滤镜切换按钮点击显示
        filterImageView.onSingleClick {
            // Hides the controls so only the preview remains, and shows the swipe guide if it has
            // not been shown before.
            onlyShowPreviewView(true)
            displayFilterGuideOfSwipeLeftAndRight()
        }
        //隐藏布局
        filterGuideLayout.onSingleClick { filterGuideLayout.visibility = View.GONE }

        recordFlashImageView.onSingleClick {
            changeVideoFlashState(recordFlashImageView)
        }

    }

    /**
     * 视频部分
     * ①重置进度条和视频列表
     */
    internal fun deleteVideo(position: Int? = null) {

        // Returns when there is nothing to delete; this also keeps lastIndex of an empty list (-1)
        // from being used.
        if (recordVideoParameterList.isEmpty()) return

        // A position deletes one clip's file and entry; null deletes every clip file and clears
        // the list.
        if (position != null) {
            removeFile(recordVideoParameterList[position].videoPath)
            recordVideoParameterList.removeAt(position)
        } else {
            for (i in recordVideoParameterList) removeFile(i.videoPath)
            recordVideoParameterList.clear()
        }

        //1.用户是否满足最小视频时长
        //2.以及视频列表生成
        if (videoRecord) {
            // In video mode the buttons and progress are recomputed from the running totals of the
            // remaining clips; in photo mode the progress bar is cleared.
            checkAchievedMinRecordTime()
            recordProgressBar.setAlreadyRecordVideoProgress(getVideoClipDurationList())
        } else {
            recordProgressBar.setAlreadyRecordVideoProgress(null)
        }
    }

    /**
     * 删除文件
     */
    private fun removeFile(pathname: String) {

        // Missing files are skipped, so deleting a clip whose file was never written does nothing
        // on disk.
        val f = File(pathname)
        if (f.exists()) f.delete()

    }

    /**
     * Returns null once onDestroy has released the context. Callers compare the result with 2, so
     * null never counts as that state.
     */
    private fun getCurrentEngineState(): Int? = streamingContext?.let { it.streamingEngineState }

    /**
     * 开始或是重启相机预览
     */
    private fun startCapturePreview(rational: NvsRational?) {

        // A null ratio, as before onCreate sets 3:4, falls back to 9:16.
        val aspectRatio = rational ?: NvsRational(9, 16)

        // The result is null when there is no context, so only an explicit true enables
        // auto-exposure below.
        val previewSuccess = streamingContext?.startCapturePreview(
            currentDeviceIndex,
            2,
            44,
            aspectRatio
        )

        //自定义点选面积
        val tapX: Float = (screenWidth(this) / 2).toFloat()
        val tapY: Float = (screenHeight(this) / 2).toFloat()

        // Auto-exposure meters a 100 px square around the screen centre; on a 1080x2340 screen
        // that is x 490 to 590 and y 1120 to 1220.
        if (previewSuccess == true) {
            streamingContext?.setAutoExposureRect(
                RectF(tapX - 50, tapY - 50, tapX + 50, tapY + 50)
            )
        }

        // Stored even if the preview failed, so the next restart tries the same ratio again.
        currentRational = aspectRatio

    }

    /**
     * 切换可见模式（仅展示预览）
     */
    internal fun onlyShowPreviewView(isOnlyShowPreview: Boolean) {

        // Used while choosing filters: hides the controls but leaves the preview.
        if (isOnlyShowPreview) {

            closePublisherImageView.visibility = View.INVISIBLE
            switchLensImageView.visibility = View.INVISIBLE

            videoRecordButtonsLayout.visibility = View.INVISIBLE

            startRecordLayout.visibility = View.INVISIBLE

            selectFunctionLayout.visibility = View.INVISIBLE

            progressBarContainerLayout.visibility = View.INVISIBLE

        } else {

            closePublisherImageView.visibility = View.VISIBLE
            switchLensImageView.visibility = View.VISIBLE

            videoRecordButtonsLayout.visibility = View.VISIBLE

            startRecordLayout.visibility = View.VISIBLE

            selectFunctionLayout.visibility = View.VISIBLE

            // The progress bar comes back only when at least one clip has a positive duration.
            progressBarContainerLayout.visibility =
                if (itHasRecordTime().not()) View.INVISIBLE else View.VISIBLE


        }

    }

    /**
     * 切换录制和拍照模式
     */
    private fun switchCameraMode(videoRecord: Boolean) {

        // Every mode switch discards all recorded clips and their files.
        deleteVideo()
        progressBarContainerLayout.visibility = View.INVISIBLE

        // Flash icons are refreshed for the new mode before the layouts change, and each check
        // acts only in its own mode.
        checkVideoFlashState()
        checkTakePhotoFlashState()

        if (videoRecord) {

            //视频录制
            takePhotoButtonsLayout.visibility = View.GONE
            videoRecordButtonsLayout.visibility = View.VISIBLE

            deleteRecordTextView.visibility = View.INVISIBLE
            completeTextView.visibility = View.INVISIBLE

            videoRecordBtnLine.visibility = View.VISIBLE
            takePhotoBtnLine.visibility = View.INVISIBLE

            // Video mode reapplies the current filter and reloads the stored beauty level (default
            // 1). This also replaces the Int.MAX_VALUE that configTakePhotoVideoFx leaves in the
            // index.
            applyFilterFx()
            //处理美颜
            currentBeautySkinIndex =
                LocalStoreSettings.recordVideoBeautySkinLevel.value ?: 1
            applyBeautySkinFx()

        } else {

            //拍照
            takePhotoButtonsLayout.visibility = View.VISIBLE

            // The aspect ratio button is hidden for Avatar so the square preview cannot be
            // changed.
            if (cameraStarterModel?.startPosition == CameraStartPosition.Avatar) {
                aspectRatioImageView.visibility = View.GONE
            } else {
                aspectRatioImageView.visibility = View.VISIBLE
            }

            videoRecordButtonsLayout.visibility = View.GONE

            deleteRecordTextView.visibility = View.INVISIBLE
            completeTextView.visibility = View.INVISIBLE

            videoRecordBtnLine.visibility = View.INVISIBLE
            takePhotoBtnLine.visibility = View.VISIBLE

            // Photo mode always starts with filter index 0 and no beauty effect.
            configTakePhotoVideoFx()
        }

    }

    /**
     * 开始录制样式
     */
    private fun configStartRecordVideoUI() {
        // While recording, hides every control that could change the mode, the lens or the clips,
        // and shows the timer and progress.
        closePublisherImageView.visibility = View.INVISIBLE
        videoRecordButtonsLayout.visibility = View.INVISIBLE

        switchLensImageView.visibility = View.INVISIBLE

        deleteRecordTextView.visibility = View.INVISIBLE
        completeTextView.visibility = View.INVISIBLE

        selectFunctionLayout.visibility = View.INVISIBLE

        recordTimeTextView.visibility = View.VISIBLE
        progressBarContainerLayout.visibility = View.VISIBLE

    }

    /**
     * 结束录制样式
     */
    private fun configEndRecordVideoUI() {

        // Brings the mode buttons above any overlapping views before showing them again.
        videoRecordButtonsLayout.bringToFront()
        closePublisherImageView.visibility = View.VISIBLE

        switchLensImageView.visibility = View.VISIBLE

        videoRecordButtonsLayout.visibility = View.VISIBLE

        deleteRecordTextView.visibility = View.VISIBLE
        completeTextView.visibility = View.VISIBLE

        selectFunctionLayout.visibility = View.VISIBLE

        recordTimeTextView.visibility = View.INVISIBLE

        // Re-evaluates the delete and complete buttons from the clips now recorded.
        checkAchievedMinRecordTime()

    }

    /**
     * 停止录制，并处理UI
     */
    private fun stopRecording() {

        // The button animation is reversed before the SDK stops recording. The progress bar then
        // redraws from the clip durations the files report.
        stopRecordBtnAnimation()
        streamingContext?.stopRecording()

        configEndRecordVideoUI()

        recordProgressBar.setAlreadyRecordVideoProgress(getVideoClipDurationList())


    }

    private fun startRecording() {

        //录制输出文件
        val videoPath = File(
            FileExtension.cacheVideoDir, System.currentTimeMillis().toString() + ".mp4"
        )
        // One timestamped file per clip; a file with the same name is removed first.
        if (videoPath.exists()) videoPath.delete()

        // The bitrate multiplier and the gopsize entry are handed to the SDK along with
        // startRecording; the integer argument is passed unchanged.
        streamingContext?.setRecordVideoBitrateMultiplier(1.5F)
        val extraVideoRecordingSettings = Hashtable<String, Any>()
        extraVideoRecordingSettings["gopsize"] = 5

        val recorderSuccess = streamingContext?.startRecording(
            videoPath.absolutePath,
            32,
            extraVideoRecordingSettings
        )

        // A clip is appended unless startRecording returned false. The entry records the flash
        // state, the device index and the file path.
        if (recorderSuccess == false) return

        recordVideoParameterList.add(
            VideoParameterModel(
                streamingContext?.isFlashOn ?: false,
                currentDeviceIndex,
                videoPath.absolutePath
            )
        )
    }

    /**
     * 进入录制视频动作
     */
    private fun enterRecordAction() {

        // At the maximum total length no new clip starts, and the record-full tip is shown
        // instead.
        if (isAchievedMaxRecordTime()) {
            //超出最大录制时间，到规定时长
            recordProgressTip.text = getString(R.string.record_full)
            cancelableAlphaAnimation
                .startAlphaAnimation(
                    recordProgressTip,
                    300,
                    3000
                )
        } else {
            // With a zero countdown, recording starts at once. Otherwise the recording UI and
            // button animation start now, and startRecording runs in the countdown's completion
            // callback.
            when (countDownTimeLengthList[countDownListIndex].first) {
                0 -> {
                    configStartRecordVideoUI()
                    startRecordBtnAnimation()
                    startRecording()

                    recordCountDownView.visibility = View.INVISIBLE
                }
                else -> {

                    recordCountDownView.visibility = View.VISIBLE

                    configStartRecordVideoUI()
                    startRecordBtnAnimation()

                    recordCountDownView.startCountDownAnimator(
                        countDownTimeLengthList[countDownListIndex].first
                    ) {
                        startRecording()
                        recordCountDownView.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * 退出录制视频动作
     */
    private fun quitRecordAction(): Boolean {
        //引擎状态是否正在录制
        if (getCurrentEngineState() == 2) {

            // Engine state 2 stops the SDK recording and restores the idle UI. Returning true
            // tells onClick that the tap was a stop.
            stopRecording()
            return true

        } else if (recordCountDownView.countDownAnimationIsExecuting()) {

            // A countdown still running means startRecording has not been called, so no clip was
            // added; only the view, the UI and the button animation are reset.
            recordCountDownView.cancelCountDownAnimator()

            recordCountDownView.visibility = View.INVISIBLE
            stopRecordBtnAnimation()
            configEndRecordVideoUI()

            return true
        }

        // Nothing was in progress, so onClick goes on to start recording.
        return false
    }

    /**
     * 点击录制按钮
     */
    override fun onClick() {

        // In video mode a tap toggles: it stops an active recording or countdown, or else starts
        // one.
        if (videoRecord) {
            //录像
            if (quitRecordAction()) return
            enterRecordAction()
        } else {
            //拍照
            deleteVideo()

            // A photo is taken by recording a clip. With the photo flash flag set, the torch is
            // turned on, autofocus runs on the central 100 px square, and recording starts 500 ms
            // later.
            if (takePhotoIsFlashOn) {

                streamingContext?.toggleFlash(true)

                val tapX = (screenWidth(this) / 2).toFloat()
                val tapY = (screenHeight(this) / 2).toFloat()

                streamingContext?.startAutoFocus(
                    RectF(
                        tapX - 50,
                        tapY - 50,
                        tapX + 50,
                        tapY + 50
                    )
                )

                Handler().postDelayed({
                    startRecording()
                    videoRecordButton.startTakePhotoButtonStyle()
                }, 500)

            } else {
                // Completion comes from onCaptureRecordingDuration once the clip runs past
                // takePhotoRecordTime.
                startRecording()
                videoRecordButton.startTakePhotoButtonStyle()
            }
        }
    }

    override fun onLongClick() {
        // Press-and-hold starts recording in video mode and release stops it, using the same entry
        // and exit paths as taps.
        if (videoRecord) enterRecordAction()
    }

    override fun onLongClickFinish() {
        if (videoRecord) quitRecordAction()
    }

    /**
     * 录制到最大时长时，结束录制并合成视频
     */
    override fun recordCompleteListener() {
        // Reached when the progress bar reports the maximum length: the clip is stopped and all
        // clips are compiled without waiting for the complete button.
        stopRecording()
        PublisherLogAction.logPublishNextPage(
            true, false, ActionLog.ActionLogModule.PublishShoot,
            ActionLog.ActionLogModule.PublishAdjustment, recordVideoParameterList.size
        )
        compileVideoFile()
    }

    override fun recordTimeListener(time: Long) {
        // Formats seconds as mm:ss; for example 9 gives 00:09 and 75 gives 01:15.
        val recordTime = if (time < 59) {
            String.format("%02d:%02d", 0L, time)
        } else {
            String.format("%02d:%02d", time / 60, time % 60)
        }
        recordTimeTextView.text = recordTime
    }

    /**
     * 录制按钮转换、扩散动画
     */
    private fun startRecordBtnAnimation() {

        // A new set is built on every start. Its 150 ms transition fades the inner circle out and
        // the inner rectangle in, grows the outer ring from 36 to 50 dp and its stroke from 8 to
        // 10 dp, and changes the ring colour and shadow.
        initToRecordingAnimator = AnimatorSet()
        initToRecordingAnimator?.duration = 150
        initToRecordingAnimator?.interpolator = LinearInterpolator()
        initToRecordingAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                // isInAnimation is set when the transition starts and is cleared only by the end
                // listener in stopRecordBtnAnimation.
                videoRecordButton.isInAnimation = true
            }
        })

        initToRecordingAnimator?.play(
            ObjectAnimator.ofObject(
                videoRecordButton,
                "insideCircleAlpha",
                IntEvaluator(),
                0xFF,
                0
            )
        )
            ?.with(
                ObjectAnimator.ofObject(
                    videoRecordButton,
                    "externalCircleRadius",
                    FloatEvaluator(),
                    dpToPx(this, 36).toFloat(),
                    dpToPx(this, 50).toFloat()
                )
            )
            ?.with(
                ObjectAnimator.ofObject(
                    videoRecordButton,
                    "externalCircleColor",
                    ArgbEvaluator(),
                    0xFFFFC746.toInt(),
                    0xFFFFFFFF.toInt()
                )
            )
            ?.with(
                ObjectAnimator.ofObject(
                    videoRecordButton,
                    "externalCircleWidth",
                    FloatEvaluator(),
                    dpToPx(this, 8).toFloat(),
                    dpToPx(this, 10).toFloat()
                )
            )
            ?.with(
                ObjectAnimator.ofObject(
                    videoRecordButton,
                    "insideRectAlpha",
                    IntEvaluator(),
                    0,
                    0xFF
                )
            )
            ?.with(
                ObjectAnimator.ofObject(
                    videoRecordButton,
                    "externalCircleShadowAlpha",
                    ArgbEvaluator(),
                    0x00000000,
                    0xFFFFC746.toInt()
                )
            )

        initToRecordingAnimator?.start()

        // After 400 ms the stroke pulses between 10 and 8 dp, reversing every second for up to
        // 10000 repeats, until stopRecordBtnAnimation cancels it.
        externalCircleAnimator = ValueAnimator.ofFloat(
            dpToPx(this, 10).toFloat(),
            dpToPx(this, 8).toFloat()
        ).apply {
            startDelay = 400
            duration = 1000
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = 10000
            addUpdateListener {
                (it.animatedValue as? Float)?.let { viewVal ->
                    videoRecordButton.externalCircleWidth = viewVal
                }
            }
        }
        externalCircleAnimator?.start()

        // The shadow colour pulses alongside, between full and half alpha of the same colour.
        shadowColorAnimator = ObjectAnimator.ofObject(
            videoRecordButton,
            "externalCircleShadowAlpha",
            ArgbEvaluator(),
            0xFFFFC746.toInt(),
            0xFFFFC746.toInt().withAlpha(0.5f)
        ).apply {
            startDelay = 400
            duration = 1000
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = 10000
        }
        shadowColorAnimator?.start()

    }


    /**
     * 停止录制按钮动画，还原默认
     */
    private fun stopRecordBtnAnimation() {

        // All three running animators are cancelled first, so they stop writing the properties
        // that the reverse set below animates.
        initToRecordingAnimator?.cancel()
        externalCircleAnimator?.cancel()
        shadowColorAnimator?.cancel()

        // Plays the start transition in reverse over 200 ms, returning each property to its idle
        // value.
        AnimatorSet().apply {
            play(
                ObjectAnimator.ofObject(
                    videoRecordButton,
                    "insideCircleAlpha",
                    IntEvaluator(),
                    0x00000000,
                    0xFF
                )
            )
                .with(
                    ObjectAnimator.ofObject(
                        videoRecordButton,
                        "externalCircleRadius",
                        FloatEvaluator(),
                        dpToPx(this@CameraActivity, 50).toFloat(),
                        dpToPx(this@CameraActivity, 36).toFloat()
                    )
                )
                .with(
                    ObjectAnimator.ofObject(
                        videoRecordButton,
                        "externalCircleColor",
                        ArgbEvaluator(),
                        0xFFFFFFFF.toInt(),
                        0xFFFFC746.toInt()
                    )
                )
                .with(
                    ObjectAnimator.ofObject(
                        videoRecordButton,
                        "externalCircleWidth",
                        FloatEvaluator(),
                        dpToPx(this@CameraActivity, 10).toFloat(),
                        dpToPx(this@CameraActivity, 8).toFloat()
                    )
                )
                .with(
                    ObjectAnimator.ofObject(
                        videoRecordButton,
                        "insideRectAlpha",
                        IntEvaluator(),
                        0xFF,
                        0
                    )
                )
                .with(
                    ObjectAnimator.ofObject(
                        videoRecordButton,
                        "externalCircleShadowAlpha",
                        ArgbEvaluator(),
                        0xFFFFC746.toInt().withAlpha(0.5f),
                        0x00000000
                    )
                )
            duration = 200
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    videoRecordButton.isInAnimation = false
                }
            })
        }.start()

    }


    /**
     * 打开相机时，启动预览功能
     */
    override fun onResume() {
        // The preview restarts on every resume at the stored ratio; on first launch that is the
        // ratio left by onCreate.
        startCapturePreview(currentRational)
        super.onResume()
        checkVideoFlashState()
        // Re-arms the one-shot photo completion for the next shot.
        takePhotoCallbackOnlyOnce = true
    }

    /**
     * 退出相机时，如果闪光灯被打开则关闭闪光灯，并结束录制
     */
    override fun onPause() {
        // When the screen leaves the foreground, the torch is turned off and any recording or
        // countdown is stopped.
        super.onPause()
        streamingContext?.apply {
            if (isFlashOn)
                streamingContext?.toggleFlash(false)
        }

        quitRecordAction()
    }

    /**
     * 释放特效、时间线和动画资源
     */
    override fun onDestroy() {
        super.onDestroy()

        // Effects and the timeline are removed while the context is still referenced. It is nulled
        // afterwards, so later ?. calls on it are skipped.
        removeVideoFx(filterFx)
        removeVideoFx(beautyFx)
        removeTimeLine()

        // Clears the SDK callbacks so the shared context stops calling into this destroyed
        // activity.
        streamingContext?.setCaptureDeviceCallback(null)
        streamingContext?.setCaptureRecordingDurationCallback(null)
        streamingContext?.setCaptureRecordingStartedCallback(null)

        streamingContext = null

        //拍摄不足 3 秒,销毁
        cancelableAlphaAnimation.stopAlphaAnimation(recordProgressTip)

        //倒计时动画
        recordCountDownView.cancelCountDownAnimator()

        //滤镜名称、美颜等级
        filterNameTextView.cancelFilterNameAnimation()

    }

    /**
     * 处理下一页面返回的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 equals cameraActivityRequestCode. A result code of 1 with a full
        // recording shows the record-full tip, and RESULT_OK closes this screen too with
        // RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == 1 && isAchievedMaxRecordTime()) {
                //超出最大录制时间，到规定时长
                recordProgressTip.text = getString(R.string.record_full)

                cancelableAlphaAnimation.startAlphaAnimation(
                    recordProgressTip,
                    300,
                    3000
                )

            }

            if (resultCode == Activity.RESULT_OK) {
                PublisherLogAction.logPublishQuit()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * 回退
     */
    override fun onBackPressed() {

        // Only video mode with at least one clip of positive duration asks first. The positive
        // button quits, the neutral button deletes all clips and stays, and Cancel does nothing.
        if (videoRecord) {
            if (itHasRecordTime()) {
                popUpAlert(
                    R.string.confirm_delete_already_recorded_clip,
                    R.string.quit,
                    R.string.re_record_video,
                    {
                        PublisherLogAction.logPublishQuit()
                        super.onBackPressed()
                    },
                    { deleteVideo() }
                )
            } else {
                PublisherLogAction.logPublishQuit()
                super.onBackPressed()
            }
        } else {
            PublisherLogAction.logPublishQuit()
            super.onBackPressed()
        }
    }

    /**
     * 通用弹弹窗，提示框
     */
    internal fun popUpAlert(
        message: Int,
        positiveText: Int = R.string.confirm,
        neutralText: Int?,
        positiveAction: (() -> Unit)? = null,
        neutralAction: (() -> Unit)? = null
    ) {
        // Cancel is always present and has no action; the neutral button is added only when
        // neutralText is given.
        val builder =
            AlertDialogExtension.createBuilder(this)
                .setMessage(message)
                .setPositiveButton(positiveText) { _, _ -> positiveAction?.invoke() }
                .setNegativeButton(R.string.cancel, null)

        if (neutralText != null) {
            builder.setNeutralButton(neutralText) { _, _ -> neutralAction?.invoke() }
        }
        createAndShow(builder)
    }

    /**
     * 开始预览，黑色遮罩动画
     */
    private fun startBlackCoverAnimation() {

        // Each black cover is half the preview height, and they start stacked over the preview.
        // Over 200 ms the top one moves up and the bottom one moves down by half the height,
        // revealing the preview. Example: height 1440 at y 228 moves the top from 228 to −492 and
        // the bottom from 948 to 1668.
        val screenWidth = screenWidth(this)
        val cameraWindowHeight = cameraLiveWindow.measuredHeight
        // The preview's y on screen is its top within the container plus the container's top.
        val cameraWindowOriginalY = cameraLiveWindow.top + cameraContainerLayout.top

        //可见
        topBlackCoverView.visibility = View.VISIBLE
        bottomBlackCoverView.visibility = View.VISIBLE

        var params =
            topBlackCoverView.layoutParams.apply {
                width = screenWidth
                height = cameraWindowHeight / 2
            }
        topBlackCoverView.layoutParams = params

        params = bottomBlackCoverView.layoutParams.apply {
            width = screenWidth
            height = cameraWindowHeight / 2
        }
        bottomBlackCoverView.layoutParams = params

        AnimatorSet().apply {
            duration = 200

            play(
                ObjectAnimator.ofFloat(
                    topBlackCoverView,
                    View.Y,
                    cameraWindowOriginalY.toFloat(),
                    (cameraWindowOriginalY - cameraWindowHeight / 2).toFloat()
                )
            ).with(
                ObjectAnimator.ofFloat(
                    bottomBlackCoverView,
                    View.Y,
                    (cameraWindowOriginalY + cameraWindowHeight / 2).toFloat(),
                    (cameraWindowOriginalY + cameraWindowHeight).toFloat()
                )
            )

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    // The live window becomes visible as the covers start moving, undoing the hide
                    // in adjustLiveWindowLayout.
                    cameraLiveWindow.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    topBlackCoverView.visibility = View.GONE
                    bottomBlackCoverView.visibility = View.GONE
                }
            })
        }.start()

    }

    /**
     * 获取已录片段的累计时长列表（毫秒）
     */
    private fun getVideoClipDurationList(): List<Long> {

        // Builds running totals in milliseconds and skips clips that report no positive duration.
        // Example: clips of 2000, 0 and 1500 ms give [2000, 3500], so last() is the total recorded
        // length.
        var allDuration = 0L
        val durationList = mutableListOf<Long>()

        for (videoModel in recordVideoParameterList) {
            if (getAudioOrVideoDuration(videoModel.videoPath) > 0) {
                allDuration += getAudioOrVideoDuration(videoModel.videoPath)
                durationList.add(allDuration)
            }
        }

        return durationList

    }

    /** 判断用户是否满足最小视频要求 */
    private fun checkAchievedMinRecordTime() {

        val progressList: List<Long> = getVideoClipDurationList()

        // With no measurable clips, the delete, complete and progress views are hidden.
        if (progressList.isEmpty()) {
            deleteRecordTextView.visibility = View.INVISIBLE
            completeTextView.visibility = View.INVISIBLE

            progressBarContainerLayout.visibility = View.INVISIBLE
        } else {

            // Exactly 3000 ms counts as enough and takes the first branch. Shorter totals dim the
            // complete button to 0.5 and show the minimum-length tip.
            if (progressList.isNotEmpty() && progressList.last() >= 3 * 1000) {
                completeTextView.alpha = 1f
            } else if (progressList.isNotEmpty() && progressList.last() <= 3 * 1000) {
                recordProgressTip.text = getString(R.string.shortest_record_three_seconds)
                cancelableAlphaAnimation.startAlphaAnimation(recordProgressTip, 300, 3000)
                completeTextView.alpha = 0.5f
            }
        }

    }

    /** 判断用户是否满足最小视频要求 */
    private fun isAchievedMinRecordTime(): Boolean {

        val progressList: List<Long> = getVideoClipDurationList()
        // Same threshold as checkAchievedMinRecordTime, without touching the UI.
        return progressList.isNotEmpty() && progressList.last() >= 3 * 1000
    }

    /** 判断是否已达到最大录制时长 */
    private fun isAchievedMaxRecordTime(): Boolean {

        val progressList: List<Long> = getVideoClipDurationList()
        // Compares the running total with videoMaxSeconds in milliseconds; for example 15 s gives
        // 15000.
        return progressList.isNotEmpty() && progressList.last() >= videoMaxSeconds * 1000L
    }

    /** 根据当前视频是否有长度，控制弹弹窗显示 */
    internal fun itHasRecordTime(): Boolean = getVideoClipDurationList().isNotEmpty()

    /** 获取视频实际时长 */
    private fun getAudioOrVideoDuration(path: String): Long {

        // File-info duration divided by 1000, which the callers treat as milliseconds. A missing
        // context or file info gives 0.
        val avFileInfo = streamingContext?.getAVFileInfo(path)
        val videoDuration = avFileInfo?.duration ?: 0L

        return videoDuration / 1000
    }

    /*******************************************************/
    //                      滤镜
    /*******************************************************/
    /**
     * 初始化手势监听，左右滑动切换滤镜
     */
    private fun initGestureDetector() {
        // Only onFling acts; every other gesture callback does nothing and returns false.
        gestureDetector =
            GestureDetector(this@CameraActivity, object : GestureDetector.OnGestureListener {

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {

                    //仅录像模式且未在录制时响应手势
                    if (!videoRecord) return false

                    val engineState = getCurrentEngineState()
                    if (engineState == 2)
                        return false

                    // A fling needs both events to compare x positions.
                    if (e1 == null || e2 == null) return false

                    // Any filter-name animation still running is cancelled before a new one
                    // starts.
                    filterNameTextView.cancelFilterNameAnimation()

                    // Swiping left advances the filter and wraps from the last to index 0; swiping
                    // right goes back and wraps from 0 to the last. Example with 5 filters: left
                    // from 4 gives 0, and right from 0 gives 4.
                    if (e1.x > e2.x) {
                        //向左滑
                        if (FilterTabLayout.filterList.size > currentFilterIndex + 1) {
                            currentFilterIndex += 1
                        } else if (FilterTabLayout.filterList.size == currentFilterIndex + 1) {
                            currentFilterIndex = 0
                        }

                        filterNameTextView.startFilterNameAnimation(
                            true,
                            FilterTabLayout.filterList[currentFilterIndex].filterTextRes
                        )

                    } else if (e1.x < e2.x) {
                        //向右滑
                        if (currentFilterIndex > 0) {
                            currentFilterIndex -= 1
                        } else if (currentFilterIndex == 0) {
                            currentFilterIndex = FilterTabLayout.filterList.size - 1
                        }

                        filterNameTextView.startFilterNameAnimation(
                            false,
                            FilterTabLayout.filterList[currentFilterIndex].filterTextRes
                        )

                    }

                    // Runs even when the x positions are equal, which reapplies and logs the
                    // current filter again.
                    setFilterFx(currentFilterIndex)

                    return false

                }

                override fun onLongPress(e: MotionEvent?) {}

                override fun onDown(e: MotionEvent?): Boolean {
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    return false
                }

                override fun onShowPress(e: MotionEvent?) {}

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    return false
                }

            })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches that no view handled go to the gesture detector; its result is returned, or true
        // if the detector is missing.
        return gestureDetector?.onTouchEvent(event) ?: true
    }

    internal fun displayFilterGuideOfSwipeLeftAndRight() {
        // The guide shows only once, because the persisted flag is set right after the first
        // display.
        if (LocalStoreSettings.recordVideoFilterGuide.value == true) return
        filterGuideLayout.visibility = View.VISIBLE
        filterGuideLayout.showSwipeLeftAndRightGuideAnimation(R.string.slide_switch_filter_effect)
        LocalStoreSettings.recordVideoFilterGuide.value = true
    }

    //移除指定的采集特效
    private fun removeVideoFx(videoFx: NvsCaptureVideoFx?) {
        // Searches the context's capture effects by equality and removes the matching index; a
        // null effect or context does nothing.
        if (videoFx != null) {
            val fxCount = streamingContext?.captureVideoFxCount ?: 0
            for (i in 0 until fxCount) {
                val captureVideoFx = streamingContext?.getCaptureVideoFxByIndex(i) ?: continue
                if (captureVideoFx == videoFx) {
                    streamingContext?.removeCaptureVideoFx(i)
                }
            }
        }

    }


    /**
     * 滤镜嫁接
     */
    private fun applyFilterFx() {

        // The old filter is removed before a new one is appended, so only one filter effect is
        // attached at a time.
        removeVideoFx(filterFx)
        filterFx = null
        val filterItem = FilterTabLayout.filterList[currentFilterIndex]

        when (filterItem.filterType) {
            // Packaged filters use the id that installAssetPackage wrote into
            // filterFxPackageIdList. LUT filters use the built-in Lut effect pointed at the asset
            // file. Any other type leaves no filter attached.
            FilterViewModel.FilterTypeEnum.VideoFx ->
                filterFx = streamingContext?.appendPackagedCaptureVideoFx(
                    "${filterFxPackageIdList[filterItem.filterFileName]}"
                )
            FilterViewModel.FilterTypeEnum.Lut -> {
                filterFx = streamingContext?.appendBuiltinCaptureVideoFx("Lut")
                filterFx?.setStringVal(
                    "Data File Path",
                    "assets:/filter/" + filterItem.filterFileName
                )
            }
            else -> {
            }
        }

    }

    /**
     * 美颜、嫁接 [美颜值]
     */
    private fun applyBeautySkinFx() {

        // The index comes from LocalStoreSettings or setBeautySkinFx. The beauty effect is
        // appended once and then updated in place, with strength scaled by 6.
        val beautySkinItem = FilterTabLayout.beautySkinList[currentBeautySkinIndex]
        if (beautyFx == null) {
            beautyFx = streamingContext?.appendBeautyCaptureVideoFx()
        }
        beautyFx?.setFloatVal("Strength", (beautySkinItem.strengthValue * 6).toDouble())
        beautyFx?.setFloatVal("Whitening", beautySkinItem.whiteningValue.toDouble())

    }

    /**
     * 滤镜嫁接 [FilterTabLayout.FilterTabLayoutClickListener]
     */
    override fun setFilterFx(currentFilterIndex: Int) {
        // Called by the filter tab layout and by onFling; it stores the index, logs the chosen
        // filter name and reattaches the effect.
        this.currentFilterIndex = currentFilterIndex
        PublisherLogAction.logPublishFilterChoose(
            getString(
                FilterTabLayout.filterList[currentFilterIndex].filterTextRes
            ),
            ActionLog.ActionLogModule.PublishShoot
        )
        applyFilterFx()
    }

    override fun setBeautySkinFx(currentBeautySkinIndex: Int) {
        // The level is persisted so the next video session reloads it in switchCameraMode.
        this.currentBeautySkinIndex = currentBeautySkinIndex
        LocalStoreSettings.recordVideoBeautySkinLevel.value = currentBeautySkinIndex
        PublisherLogAction.logPublishSkinChoose(
            "${FilterTabLayout.beautySkinList[currentBeautySkinIndex].level}",
            ActionLog.ActionLogModule.PublishShoot
        )
        applyBeautySkinFx()
    }

    private fun configTakePhotoVideoFx() {
        // Resets photo mode to filter 0 and drops beauty. Int.MAX_VALUE marks the beauty index as
        // unset until video mode reloads it.
        currentFilterIndex = 0
        applyFilterFx()

        removeVideoFx(beautyFx)
        beautyFx = null
        currentBeautySkinIndex = Int.MAX_VALUE
    }

    /**
     * 录制开始回调
     */
    override fun onCaptureRecordingStarted(deviceIndex: Int) {
        // Redraws completed-clip progress when the SDK reports that a new clip has started.
        recordProgressBar.setAlreadyRecordVideoProgress(getVideoClipDurationList())
    }

    /**
     * 录制时长回调
     */
    override fun onCaptureRecordingDuration(deviceIndex: Int, duration: Long) {

        // Video mode forwards duration / 1000 to the progress bar; photo mode waits until the
        // duration exceeds takePhotoRecordTime.
        if (videoRecord) {
            recordProgressBar.setBeingRecordVideoProgress(duration / 1000)
        } else if (duration > takePhotoRecordTime && takePhotoCallbackOnlyOnce)  {
            // Cleared first, so callbacks that arrive before recording stops do not return a
            // second result.
            takePhotoCallbackOnlyOnce = false
            streamingContext?.stopRecording()

            videoRecordButton.endTakePhotoButtonStyle()

            PublisherLogAction.logPublishNextPage(
                false, false,
                ActionLog.ActionLogModule.PublishShoot, ActionLog.ActionLogModule.PublishAdjustment
            )

            // The photo is the first frame of the first clip. onClick's deleteVideo runs before
            // each shot, so this clip is the only one.
            val path = recordVideoParameterList.firstOrNull()
            val coverImageFile = getCoverImageBitmapFile(
                path?.videoPath, FileExtension.cacheImageDir
            )

            // The result carries IS_TAKE_PHOTO true and the JPEG path, with the same result code
            // as the video path.
            val intent = Intent()
            intent.putExtra(IS_TAKE_PHOTO, true)
            intent.putExtra(MEDIA_PATH, coverImageFile)

            setResult(cameraActivityRequestCode, intent)
            setPendingTransition(R.anim.activity_nothing, R.anim.fade_out)

            removeTimeLine()
            finish()
        }
    }

    /**
     * 返回静态图
     */
    private fun getCoverImageBitmapFile(videoFilePath: String?, file: File): String {

        // The frame is fetched at time 0 at the clip's own height, or at height 1 if the info is
        // missing.
        val videoHeight = streamingContext?.getAVFileInfo(videoFilePath)?.getVideoStreamDimension(0)?.height ?: 1

        val retriever = streamingContext?.createVideoFrameRetriever(videoFilePath)
        val frame = retriever?.getFrameAtTimeWithCustomVideoFrameHeight(0, videoHeight)

        val imgPath = File(file, System.currentTimeMillis().toString() + ".jpg")
        if (imgPath.exists()) imgPath.delete()

        // Written as JPEG at quality 90 only when a frame was obtained; the path is returned
        // either way.
        if (frame != null) compressToFile(frame, imgPath, 90)
        return imgPath.absolutePath
    }

    override fun onCaptureDeviceAutoFocusComplete(deviceIndex: Int, success: Boolean) {
        Log.d("CameraActivity", "onCaptureDeviceAutoFocusComplete")
    }

    override fun onCaptureRecordingError(deviceIndex: Int) {
        Log.d("CameraActivity", "onCaptureRecordingError")
    }

    override fun onCaptureRecordingFinished(deviceIndex: Int) {
        Log.d("CameraActivity", "onCaptureRecordingFinished")
    }

}
