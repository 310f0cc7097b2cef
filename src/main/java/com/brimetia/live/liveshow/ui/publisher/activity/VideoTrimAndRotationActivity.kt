/*
 * Lets the user trim and rotate one video file on a Meicam timeline before handing it to
 * VideoEditActivity. onCreate starts the streaming context, builds a one-clip timeline sized from
 * the file's dimensions, and sets up the thumbnail strip and range bar. Playback starts only after
 * the RecyclerView has been posted. Range-bar moves (moveScale) rewrite startTime and endTime and
 * seek the timeline. When strip scrolling stops (upMotion), playback restarts from
 * afterMoveStartTime, and EOF loops it back to startTime. Rotation cycles a quarter-turn count
 * that the save button passes on, with the range and a normalized pan, to the editor, whose OK
 * result is forwarded to this activity's caller.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.publisher.adapter.GeneratThumbnail
import com.brimetia.live.liveshow.ui.publisher.adapter.VideoFrameAdapter
import com.brimetia.live.liveshow.ui.publisher.model.VideoParameterModel
import com.brimetia.live.liveshow.view.widget.VideoRangerBar
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoFrameRetriever
import com.meicam.sdk.NvsVideoResolution
import kotlinx.android.synthetic.main.activity_video_trim_rotation_activity.*
import kotlin.math.ceil
import kotlin.math.min
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getLongSide
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.PublisherLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.storage.LocalStoreSettings

// 视频裁剪界面
class VideoTrimAndRotationActivity : BaseActivity(), GeneratThumbnail, VideoRangerBar.OnMoveListener, NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2 {

    /**
     * Set in onCreate; every later use goes through safe calls, so a null context turns timeline
     * and playback calls into no-ops.
     */
    private var streamingContext: NvsStreamingContext? = null

    /**
     * Holds one video track with one clip, which later code reaches as track 0, clip 0; it is
     * removed from the context and nulled in onDestroy.
     */
    private var timeLine: NvsTimeline? = null

    /**
     * 裁剪开始的时间（默认0秒）
     */
    private var startTime = 0L

    /**
     * 裁剪结束的时间
     */
    private var endTime = 0L

    /**
     * 裁剪发生移动后重新播放开始的时间（默认是startTime）
     */
    private var afterMoveStartTime = 0L

    /**
     * 当前视频旋转角度，（默认为0度）
     */
    private var currentExtraVideoRotation = 0

    /**
     * 判断视频是否是竖屏的
     */
    private var isVerticalVideo: Boolean = true

    /**
     * Assigned in initTrimView, with the scale board's block width as the width of each thumbnail
     * item.
     */
    private lateinit var frameAdapter: VideoFrameAdapter

    /**
     * 开始播放时 SlideScaleBoardView 的 defaultSecondScaleBoardWidth
     */
    private var scaleBoardWidth = 0f

    /**
     * 开始播放时 SlideScaleBoardView 的 scaleSecond
     */
    private var scaleSecond = 0f

    //头像用10秒，其它取配置的最大秒数，没有配置用15秒
    private val defaultSecond: Float by lazy {
        // This is the number of seconds one block width of the range bar spans; moveScale,
        // initTrimView and the initial endTime cap convert range-bar fractions with it.
        if (trimType == TrimType.Avatar) {
            10f
        } else {
            LocalStoreSettings.getConstantsResult().value?.videoMaxSeconds ?: 15f
        }
    }

    /**
     * Kotlin lazy caches its first result, so if this were first read while streamingContext was
     * null it would stay null.
     */
    private val imageRetriever: NvsVideoFrameRetriever? by lazy {
        streamingContext?.createVideoFrameRetriever(videoPath)
    }

    /**
     * A missing or non-TrimType extra gives null, which the save button treats like any non-Feed
     * type (request code 1212).
     */
    private val trimType: TrimType? by lazy {
        intent.getSerializableExtra(TRIM_TYPE) as? TrimType
    }

    private val videoPath: String? by lazy {
        intent.getStringExtra(VIDEO_PATH)
    }

    /**
     * 旋转所需要的正方向90度
     */
    private val rotationAngles: List<Int> by lazy {
        // These are quarter-turn counts, not degrees; rotateLiveWindowLayout multiplies them by
        // 90.
        listOf(0, 1, 2, 3)
    }

    /**
     * Feed trims use this code and other types use 1212; onActivityResult handles the two
     * differently.
     */
    private val videoTrimActivityRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The context must exist before initTimeline and initTrimView, which read file info and
        // build the timeline through it.
        streamingContext = NvsStreamingContext.init(
            this,
            "assets:/meicamlic/MEICAM_LICENSE_PLACEHOLDER.lic",
            1
        )
        // The layout must be set before the init calls below, because they size and bind the
        // synthetic views it provides.
        setContentView(R.layout.activity_video_trim_rotation_activity)
        showVideoWarnToast()
        // initTimeline sets endTime and isVerticalVideo, which startPlay and the rotate button
        // depend on later.
        initTimeline()
        initTrimView()
        bindClickEvent()


        // Deferred to the view's message queue, so startPlay snapshots the scale board's width and
        // scaleSecond after onCreate has finished setting up the views.
        recyclerView.post {
            startPlay(this.startTime)
        }


    }

    /**
     * 对视频长度异常提示给用户
     */
    private fun showVideoWarnToast() {
        // AV durations are in microseconds, so 3000000 is three seconds; a missing file info gives
        // 0 and also triggers the warning.
        val duration = streamingContext?.getAVFileInfo(videoPath)?.duration ?: 0L
        if (duration <= 3000000) {
            ToastUtils.showError(this, R.string.video_larger_than_three_seconds_can_be_uploaded)
        }


    }

    private fun bindClickEvent() {
        trimSaveButton.onSingleClick {
            if (videoPath == null) {
                return@onSingleClick
            }
            // Clears pan and scan on the single clip; the trim-box offset is sent separately as
            // getCropPan().
            timeLine?.getVideoTrackByIndex(0)?.getClipByIndex(0)?.setPanAndScan(0f, 0f)
            //检测一下视频长度，不超过3秒直接弹toast。
            val duration = streamingContext?.getAVFileInfo(videoPath)?.duration ?: 0L
            // Uses the same threshold as showVideoWarnToast, so a clip of exactly three seconds is
            // rejected.
            if (duration > 3000000) {
                // Feed results come back on code 1 and only finish this screen; every other type
                // uses 1212 so RESULT_DATA can be forwarded.
                val requestCode = if (trimType == TrimType.Feed) videoTrimActivityRequestCode else 1212
                // Passes the quarter-turn rotation and the start and end times in microseconds;
                // the choose position defaults to 0 when absent.
                VideoEditActivity.starterForVideo(
                    this,
                    requestCode,
                    arrayListOf(VideoParameterModel(false, 0, videoPath!!)),
                    currentExtraVideoRotation,
                    startTime,
                    endTime,
                    intent.getModel(HashTag::class.java),
                    true,
                    intent.getIntExtra(CHOOSE_POSITION, 0),
                    intent.getStringExtra(POSITION_SOURCE),
                    trimType,
                    getCropPan()
                )
                PublisherLogAction.logPublishNextPage(
                    true,
                    true,
                    ActionLog.ActionLogModule.PublishCrop,
                    ActionLog.ActionLogModule.PublishAdjustment,
                    1
                )
            } else {
                ToastUtils.showError(this, R.string.video_larger_than_three_seconds_can_be_uploaded)
            }

        }
        trimBackButton.onSingleClick {
            finish()
        }
        rotateButton.onSingleClick {
            val rotateIndex =
                rotationAngles.indexOf(currentExtraVideoRotation)
            // Wraps after the last entry: 0 → 1 → 2 → 3 → 0.
            val newRotateIndex = if (rotateIndex >= rotationAngles.size - 1) 0 else rotateIndex + 1
            currentExtraVideoRotation = rotationAngles[newRotateIndex]
            // Landscape videos already show the frame layout turned 90 degrees, so the view is
            // turned one quarter further; for example, a count of 3 gives (3 + 1) % 4 = 0. Only
            // the view rotates here, and the clip is left unchanged.
            if (isVerticalVideo) {
                rotateLiveWindowLayout(currentExtraVideoRotation, true)
            } else {
                val newExtraVideoRotation = (currentExtraVideoRotation + 1) % 4
                rotateLiveWindowLayout(newExtraVideoRotation, true)
            }
        }

    }

    /**
     * 旋转videoTrimFrameLayout（其实就是liveWindow 和 trimBoxLayout）
     *
     * @param extraVideoRotation 旋转的角度（0，1，2，3）
     * @param isClockwise 是否顺时针，逆时针
     */
    private fun rotateLiveWindowLayout(extraVideoRotation: Int, isClockwise: Boolean) {
        // These sizes come from the layout params last applied, so each rotation rescales from the
        // previous result.
        var currentWidth = videoTrimFrameLayout.width
        var currentHeight = videoTrimFrameLayout.height
        // For example, 2 clockwise gives 180f and 3 gives 270f.
        val viewRotation = extraVideoRotation * if (isClockwise) 90f else -90f

        Log.d(
            "VideoTrimTest",
            "currentWidth:$currentWidth   currentHeight:$currentHeight   viewRotation:$viewRotation"
        )

        // Even counts size the height to the screen height minus 62 + 56 + 30 dp, and odd counts
        // use the long side. Width keeps the ratio with integer math: 540 wide at 960 high becomes
        // 540 × 1200 / 960 = 675 at 1200 high.
        when (extraVideoRotation) {
            0 -> {
                currentHeight =
                    Size.getScreenHeight() - dpToPx(this, 62) - dpToPx(this, 56) - dpToPx(this, 30)
                currentWidth = currentWidth * currentHeight / videoTrimFrameLayout.height
            }

            1 -> {
                currentHeight = getLongSide(this)
                currentWidth = currentWidth * currentHeight / videoTrimFrameLayout.height
            }

            2 -> {
                currentHeight =
                    Size.getScreenHeight() - dpToPx(this, 62) - dpToPx(this, 56) - dpToPx(this, 30)
                currentWidth = currentWidth * currentHeight / videoTrimFrameLayout.height
            }

            3 -> {
                currentHeight = getLongSide(this)
                currentWidth = currentWidth * currentHeight / videoTrimFrameLayout.height
            }
        }

        // The scroll distance is reset before the new rotation and size are applied.
        videoTrimFrameLayout.resetScrollDistance()
        videoTrimFrameLayout.rotation = viewRotation
        val layoutParams = RelativeLayout.LayoutParams(currentWidth, currentHeight)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        videoTrimFrameLayout.layoutParams = layoutParams
        // This makes the avatar trim box match the new size, or hides it for other types.
        configTrimBoxLayout(currentWidth, currentHeight)
    }

    private fun initTrimView() {
        if (streamingContext == null) {
            return
        }
        // Microseconds are truncated to whole seconds, so a 7.9 s file gives 7.
        slideScaleBoardView.seconds = (streamingContext!!.getAVFileInfo(videoPath).duration / 1000 / 1000).toInt()
        slideScaleBoardView.defaultSecond = defaultSecond
        // Read after seconds and defaultSecond are set; the same width sizes the thumbnails and
        // pads the range bar.
        val defaultSecondScaleBoardWidth = slideScaleBoardView.blockWidth
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        frameAdapter = VideoFrameAdapter(defaultSecondScaleBoardWidth.toInt(), 0, this)
        recyclerView.adapter = frameAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Playback restarts from the chosen start only when scrolling settles, not on
                // every scroll step.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    upMotion()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each scroll delta is fed to the scale board, then videoRangerBar.callback()
                // runs, keeping the bar in step with the strip.
                slideScaleBoardView.scroll = dx
                videoRangerBar.callback()
            }
        })
        videoRangerBar.setPadding(defaultSecondScaleBoardWidth)
        videoRangerBar.setOnMoveListener(this)
        // Minimum selectable length is three seconds as a fraction of the window, so 3 / 15 = 0.2.
        videoRangerBar.setMinScale(3 / defaultSecond)

        // Whole seconds are divided by the window: a 10.9 s file with a 15 s window gives 10 / 15
        // ≈ 0.667, and files longer than the window give more than 1.
        videoRangerBar.setInitRanger(0f, streamingContext!!.getAVFileInfo(videoPath).duration / 1000 / 1000 / defaultSecond)

        // The strip starts at the beginning of the timeline.
        getFrameImage(0L)
    }

    private fun initTimeline() {
        if (videoPath == null) {
            return
        }
        val fileInfo = streamingContext?.getAVFileInfo(videoPath)
        val rotation = fileInfo?.getVideoStreamRotation(0) ?: 0

        var imageWidth = fileInfo?.getVideoStreamDimension(0)?.width ?: 720
        var imageHeight = fileInfo?.getVideoStreamDimension(0)?.height ?: 720
        // Rotations 1 and 3 are quarter turns, so the dimensions are swapped to match the
        // displayed orientation.
        if (rotation == 1 || rotation == 3) {
            imageWidth = imageHeight.also { imageHeight = imageWidth } // imageWidth 和 imageHeight交换

        }
        /**
         * 宽取4的倍数，高取2的倍数
         */
        imageWidth -= imageWidth % 4
        // For example, 1082 × 1921 becomes 1080 × 1920 after the two trims.
        imageHeight -= imageHeight % 2
        //创建Timeline
        val videoEditResolution = NvsVideoResolution()
        videoEditResolution.imageWidth = imageWidth
        videoEditResolution.imageHeight = imageHeight
        videoEditResolution.imagePAR = NvsRational(1, 1)
        // The timeline is fixed at 25 fps, with 44100 Hz stereo audio.
        val videoFps = NvsRational(25, 1)
        val audioEditResolution = NvsAudioResolution()
        audioEditResolution.sampleRate = 44100
        audioEditResolution.channelCount = 2
        timeLine = streamingContext?.createTimeline(videoEditResolution, videoFps, audioEditResolution)
        //LiveWindow和timeLine
        streamingContext?.connectTimelineWithLiveWindowExt(timeLine, videoTrimLiveWindow)
        //PlaybackCallback 和 PlaybackCallback2
        streamingContext?.setPlaybackCallback(this)
        streamingContext?.setPlaybackCallback2(this)

        videoTrimLiveWindow.fillMode = 0
        val videoTrack = timeLine?.appendVideoTrack()
        // Only one clip is appended, which is why later code always addresses clip index 0.
        videoTrack?.appendClip(videoPath)
        //准备 liveWindow尺寸 和 ParentLayout尺寸
        configLiveWindowSizeAndTrimBoxSize(imageWidth, imageHeight)
        // Times are in microseconds, and the end is capped by the window: an 8 s video with a 15 s
        // window gives 7999999, while a 40 s video gives 15000000.
        endTime = min((timeLine?.duration ?: 0L) - 1, (defaultSecond * 1000 * 1000).toLong())
        // The loop mutes every clip on the track; videoTrack!! throws if the timeline or track was
        // not created.
        if (trimType == TrimType.Avatar) {
            //头像要声音静音
            for (index in 0 until videoTrack!!.clipCount) {
                val audioTrack = videoTrack.getClipByIndex(index)
                audioTrack?.setVolumeGain(0f, 0f)
            }
        }
    }

    /**
     * 默认使用手机高
     */
    private fun configLiveWindowSizeAndTrimBoxSize(timeLineWidth: Int, timeLineHeight: Int) {
        var liveWindowWidth = 0
        var liveWindowHeight = 0
        // Only a strictly taller timeline counts as vertical; square videos take the landscape
        // path.
        if (timeLineWidth < timeLineHeight) {
            isVerticalVideo = true
            //竖的
            liveWindowHeight =
                Size.getScreenHeight() - dpToPx(this, 62) - dpToPx(this, 56) - dpToPx(this, 30)
            // For example, 1080 × 1920 with a 1600 px height gives 1080 × 1600 / 1920 = 900.
            liveWindowWidth = timeLineWidth * liveWindowHeight / timeLineHeight
            Log.d("VideoTrimTestActivity", "竖的 liveWindowWidth:$liveWindowWidth  liveWindowHeight:$liveWindowHeight")

        } else {
            //横的、正方形
            isVerticalVideo = false
            liveWindowHeight = getLongSide(this)
            // The width uses height over width because the layout is then turned 90 degrees; 1920
            // × 1080 with a 2340 px long side gives 1316.
            liveWindowWidth = timeLineHeight * liveWindowHeight / timeLineWidth
            Log.d("VideoTrimTestActivity", "横的、正方形的 liveWindowWidth:$liveWindowWidth   liveWindowHeight:$liveWindowHeight")
        }
        val layoutParams = RelativeLayout.LayoutParams(liveWindowWidth, liveWindowHeight)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        videoTrimFrameLayout.layoutParams = layoutParams
        //如果是横的视频，视频逆时针旋转90度，videoTrimFrameLayout顺时针旋转90度
        if (!isVerticalVideo) {
            timeLine?.getVideoTrackByIndex(0)?.getClipByIndex(0)?.setExtraVideoRotation(3)
            videoTrimFrameLayout.rotation = 90f
        }
        // 如果不是头像类型，就禁止 视频裁剪框 拖动
        if (trimType != TrimType.Avatar) {
            videoTrimFrameLayout.disableTrimDrag(true)
        }

        configTrimBoxLayout(liveWindowWidth, liveWindowHeight)
    }

    /**
     * 配置TrimBox尺寸
     */
    private fun configTrimBoxLayout(liveWindowWidth: Int, liveWindowHeight: Int) {
        //如果是头像裁切，就弄一个 正方形 的 视频裁剪框。
        if (trimType == TrimType.Avatar) {
            // The square box takes the shorter side of the live window.
            trimBoxLayout.setTrimBoxSize(min(liveWindowWidth, liveWindowHeight))
        } else {
            trimBoxLayout.visibility = View.INVISIBLE
        }
    }


    private fun startPlay(newStartTime: Long) {
        // 从newStartTime 播到 endTime
        streamingContext?.playbackTimeline(timeLine, newStartTime, endTime, 1, false, 0)
        // These snapshots fix the mapping that onPlaybackTimelinePosition uses until the next
        // startPlay.
        scaleBoardWidth = slideScaleBoardView.defaultSecondScaleBoardWidth
        scaleSecond = slideScaleBoardView.scaleSecond
        videoRangerBar.setPositionLineMoveDis(0f)
    }

    override fun moveScale(leftScale: Float, rightScale: Float) {
        // For example, scaleSecond 4, leftScale 0.2 and defaultSecond 15 give (4 + 3) s = 7000000
        // µs.
        val newStartTime = ((slideScaleBoardView.scaleSecond + leftScale * defaultSecond) * 1000 * 1000).toLong()
        val newEndTime = ((slideScaleBoardView.scaleSecond + rightScale * defaultSecond) * 1000 * 1000).toLong()
        Log.i("moveScale", "newStartTime:$newStartTime   startTime:$startTime   newEndTime:$newEndTime  newEndTime:$endTime")

        // Only one edge is handled per call; if the left edge moved, no seek is made to the right
        // edge.
        if (newStartTime != startTime) {
            //拖动左侧裁切条
            afterMoveStartTime = newStartTime
            streamingContext?.seekTimeline(timeLine, newStartTime, 1, 0)
        } else if (newEndTime != endTime) {
            //拖动右侧裁切条
            afterMoveStartTime = newEndTime - 2 * 1000 * 1000//重播末尾2秒
            streamingContext?.seekTimeline(timeLine, newEndTime, 1, 0)
        }
        // Both bounds are stored even when neither changed, so startPlay uses them at the next
        // stop.
        startTime = newStartTime
        endTime = newEndTime
    }

    /**
     * 主要是 VideoRangerBar 调用。用于填充 VideoRangerBar与RecyclerView重合的部分
     */
    override fun generateThumbnailImageWith(time: Long): Bitmap? {
        // Frames are fetched at the given timeline time with a 120 px height.
        return imageRetriever?.getFrameAtTimeWithCustomVideoFrameHeight(time, 120)
    }

    /**
     * 这里的目的是算出 这个视频平均平均切出几份必须显示的图片
     */
    private fun getFrameImage(startTime: Long) {
        // One thumbnail per 45 dp of board width, rounded up: a 1000 px board at 135 px per item
        // gives 8 items.
        val countWidth = ceil((slideScaleBoardView.realScaleBoardWidth / dpToPx(this, 45)).toDouble()).toFloat()
        // Thumbnails are spread evenly over the whole timeline, not just the selected range.
        val eachTime = (timeLine?.duration ?: 0L) / countWidth.toInt()
        for (i in 0 until countWidth.toInt()) {
            val time = (eachTime * i + startTime).toFloat()
            frameAdapter.addModel(time)
        }
        frameAdapter.notifyDataSetChanged()
    }

    /**
     * 只要滑动到停止 就调
     */
    override fun upMotion() {
        // Restarts from the dragged edge's position, then falls back to startTime so a later stop
        // without a drag replays the range from its start.
        startPlay(afterMoveStartTime)
        afterMoveStartTime = startTime
    }


    override fun onPlaybackEOF(p0: NvsTimeline?) {
        startPlay(startTime)
    }


    /**
     * The second parameter is the current playback position in microseconds. For example, at 9 s
     * with scaleSecond 4 and defaultSecond 15, the result is (9 − 4) / 15 ≈ 0.333; with leftScale
     * 0.2, the line moves 0.133 × scaleBoardWidth.
     */
    override fun onPlaybackTimelinePosition(p0: NvsTimeline?, duration: Long) {
        // 上边的 scaleSecond 对应左边 ，，， defaultSecond对应 右边
        //        (cur - 左边)/(右边 - 左边)  = 比例
        val max = (duration / 1000f / 1000f - scaleSecond) / defaultSecond
        val translationX = (max - videoRangerBar.leftScale) * scaleBoardWidth
        videoRangerBar.setPositionLineMoveDis(translationX)
    }

    override fun onPlaybackPreloadingCompletion(p0: NvsTimeline?) {

    }

    override fun onPlaybackStopped(p0: NvsTimeline?) {

    }

    override fun onResume() {
        super.onResume()
        // The callbacks are re-registered and playback resumes from the timeline's current
        // position up to endTime.
        if (streamingContext != null && streamingContext!!.streamingEngineState == 0) {
            //PlaybackCallback 和 PlaybackCallback2
            streamingContext?.setPlaybackCallback(this)
            streamingContext?.setPlaybackCallback2(this)
            streamingContext?.playbackTimeline(timeLine, (streamingContext?.getTimelineCurrentPosition(timeLine)
                ?: 0L), endTime, 1, false, 0)
        }
    }

    override fun onPause() {
        super.onPause()
        // This stops playback so it can be resumed from the current position in onResume.
        streamingContext?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The track is removed before the timeline is detached from the context and dropped.
        timeLine?.removeVideoTrack(0)
        streamingContext?.removeTimeline(timeLine)
        timeLine = null
        imageRetriever?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            videoTrimActivityRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A Feed edit that succeeds closes this screen with OK and no data.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            else -> {
                // For other types, the editor's RESULT_DATA extra is copied into this activity's
                // own result.
                if (requestCode == 1212 && resultCode == Activity.RESULT_OK) {
                    val intent = Intent()
                    intent.putExtra(
                        "RESULT_DATA",
                        data?.getSerializableExtra("RESULT_DATA")
                    )
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    /**
     * 计算出归一化视频裁剪方向
     */
    private fun getCropPan(): Float {
        val currentWidth = videoTrimFrameLayout.width
        val currentHeight = videoTrimFrameLayout.height
        val scrollX = videoTrimFrameLayout.scrollX
        val scrollY = videoTrimFrameLayout.scrollY
        var panParameter = 0f
        // Pan is normalized by half the overflow: width 1200, height 900 and scrollX 75 give 75 /
        // 150 = 0.5. Height 1600, width 900 and scrollY 175 give −0.5. Any other combination
        // returns 0.
        when {
            scrollX != 0 && scrollY == 0 && currentWidth > currentHeight -> {
                panParameter = scrollX.toFloat() / ((currentWidth - currentHeight).toFloat() / 2f)
            }
            scrollY != 0 && scrollX == 0 && currentHeight > currentWidth -> {
                panParameter = -scrollY.toFloat() / ((currentHeight - currentWidth).toFloat() / 2f)
            }
        }
        return panParameter
    }

    companion object {

        private const val VIDEO_PATH = "VIDEO_MEDIA_CONTENT"

        private const val TRIM_TYPE = "TrimType"

        private const val POSITION_SOURCE = "POSITION_SOURCE"

        private const val CHOOSE_POSITION = "CHOOSE_POSITION"

        /**
         * Packs the extras read by this activity, with trimType defaulting to Feed, and opens it
         * for a result using the base activity's transition.
         */
        fun starter(activity: Activity, videoPath: String?, hashTag: HashTag? = null, requestCode: Int, choosePosition: Int?, positionSource: String?, trimType: TrimType = TrimType.Feed) {
            val intent = Intent(activity, VideoTrimAndRotationActivity::class.java)
            hashTag?.let {
                intent.putModel(it)
            }
            intent.putExtra(CHOOSE_POSITION, choosePosition)
            intent.putExtra(POSITION_SOURCE, positionSource)
            intent.putExtra(VIDEO_PATH, videoPath)
            intent.putExtra(TRIM_TYPE, trimType)
            activity.startActivityForResult(intent, requestCode)
            BaseActivity.overridePendingTransition(activity)
        }
    }
}
