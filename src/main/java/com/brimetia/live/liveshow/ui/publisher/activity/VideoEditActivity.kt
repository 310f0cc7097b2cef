/*
 * Shows a recorded or picked video, or a photo, in an NvsStreamingContext live window so the user
 * can choose a filter and a voice volume, then renders the edit to an MP4 and hands it on. Two
 * static starters pack the media paths and options into the intent. onCreate reads the first
 * clip's size and rotation, sizes the preview, and builds one timeline holding every clip; it then
 * loops playback or, for a photo, seeks to a still frame. Filter taps, horizontal flings and the
 * volume slider all change clip effects or gains on that one shared timeline. Finishing runs one
 * compile for a photo and two chained compiles for a video, tracked by needCompileLocalVideo
 * through the compile callbacks. A cover JPEG and a VideoContentModel are then built and either
 * returned to the caller or passed to FeedPublishActivity.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.publish.UploadImageModel
import com.brimetia.live.liveshow.ui.feed.publish.UploadVideoModel
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import com.brimetia.live.liveshow.ui.publisher.model.VideoParameterModel
import com.brimetia.live.liveshow.ui.publisher.view.FilterTabLayout
import com.brimetia.live.liveshow.ui.publisher.view.VolumeAdjustmentLayout
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoResolution
import com.meicam.sdk.NvsVideoTrack
import java.io.File
import kotlinx.android.synthetic.main.activity_video_edit.*
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.logger.actions.PublisherLogAction
import quavarix.android.framework.logger.proto.ActionLog

/**
 * Acts as the filter panel's listener and as the engine's compile and playback callback target, so
 * progress, completion and end of playback arrive straight in this activity.
 */
class VideoEditActivity : BaseActivity(), FilterTabLayout.FilterTabLayoutClickListener,
        NvsStreamingContext.CompileCallback, NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2 {

    /**
     * The single timeline built in initTimeline and shared by preview, filters, volume and
     * compiling; removeTimeLine sets it back to null.
     */
    private var timeLine: NvsTimeline? = null
    private var streamingContext: NvsStreamingContext? = null
    private var videoTrack: NvsVideoTrack? = null
    private var gestureDetector: GestureDetector? = null
    /**
     * Holds the intent value or orientationNotExists until checkVideoRotation turns it into
     * quarter turns from 0 to 3 for videos.
     */
    private var videoRotation: Int = 0
    /**
     * Display size of the first clip, with the sides swapped for a 90 or 270 degree rotation;
     * initTimeline derives the timeline resolution from these two fields.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Path of the first compile's output, which later feeds the cover frame, the file info and the
     * UploadVideoModel.
     */
    private var videoFilePath: String? = null
    /**
     * Output of the second, video-only compile; reset to null each time compileVideoFile starts.
     */
    private var loaclAlbumVideoFile: File? = null

    /**
     * Request code for FeedPublishActivity; onActivityResult matches it to close this screen after
     * publishing.
     */
    private val videoEditActivityRequestCode = 1
    /**
     * Reference output width for photos: compileVideoFile picks the compile height that keeps the
     * timeline aspect at this width.
     */
    private val photoWidthResolution = 1080
    /**
     * Sentinel read back when the intent has no usable VIDEO_ROTATION, including a null rotation
     * given to starterForVideo, because getIntExtra then returns this default.
     */
    private val orientationNotExists = Integer.MAX_VALUE
    /**
     * Null when the intent has no TRIM_TYPE, as with starterForPhoto; null never counts as Avatar
     * and takes the non-Feed path when the result is delivered.
     */
    private val trimType by lazy { intent.getSerializableExtra(TRIM_TYPE) as? TrimType}
    private val isEditPhoto by lazy { intent.getBooleanExtra(Edit_Media_TYPE_IS_PHOTO, false) }
    private val inAlbum by lazy { intent.getBooleanExtra(In_Album, false) }
    private val videoParameterList by lazy { intent.getSerializableExtra(VIDEO_PARAMETER_LIST) as? ArrayList<VideoParameterModel> }
    /**
     * Gain applied to both channels of every clip; the slider mapping keeps it between 0 and 6.
     */
    var peopleSoundVolume: Float = 1.0f
    /**
     * Index into FilterTabLayout.filterList shared by the filter panel and fling gestures; it must
     * stay within that list.
     */
    var currentFilterIndex: Int = 0
    /**
     * True only while the first of a video's two compiles runs; onCompileProgress and
     * onCompileFinished use it to split the progress bar and chain the second compile.
     */
    private var needCompileLocalVideo: Boolean = false

    companion object {
        private const val VIDEO_PARAMETER_LIST = "Video_Parameter_List"
        private const val END_TIME = "End_Time"
        private const val START_TIME = "Start_Time"
        private const val VIDEO_ROTATION = "Video_Rotation"
        private const val CHOOSE_POSITION = "CHOOSE_POSITION"
        private const val POSITION_SOURCE = "POSITION_SOURCE"
        private const val Edit_Media_TYPE_IS_PHOTO = "Edit_Media_TYPE_IS_PHOTO"
        private const val TRIM_TYPE = "TRIM_TYPE"
        private const val CROP_PAN = "CROP_PAN"
        private const val In_Album = "In_Album"

        /**
         * Nullable times and rotation go into the intent as they are; a null one reads back as the
         * getter's default later, which is 0 for START_TIME, -1 or the timeline duration for
         * END_TIME, and orientationNotExists for rotation. The crop pan is only read for
         * TrimType.Avatar.
         */
        fun starterForVideo(activity: Activity, requestCode: Int, videoParameterList: ArrayList<VideoParameterModel>,
                            videoRotation: Int? = null, startTime: Long? = null, endTime: Long? = null,
                            hashTag: HashTag?, inAlbum: Boolean,
                            choosePosition: Int? = null, positionSource: String? = null,
                            type: TrimType? = TrimType.Feed,
                            cropPan: Float? = 0f) {
            val intent = Intent(activity, VideoEditActivity::class.java)
            intent.putExtra(VIDEO_PARAMETER_LIST, videoParameterList)
            intent.putExtra(VIDEO_ROTATION, videoRotation)
            intent.putExtra(START_TIME, startTime)
            intent.putExtra(END_TIME, endTime)
            intent.putExtra(Edit_Media_TYPE_IS_PHOTO, false)
            intent.putExtra(In_Album, inAlbum)
            intent.putExtra(CHOOSE_POSITION, choosePosition)
            intent.putExtra(POSITION_SOURCE, positionSource)
            intent.putExtra(CROP_PAN, cropPan)
            intent.putExtra(TRIM_TYPE, type)
            hashTag?.let { intent.putModel(hashTag) }
            activity.startActivityForResult(intent, requestCode)
            BaseActivity.overridePendingTransition(activity)

        }

        /**
         * Sets no times, rotation or TRIM_TYPE, so a photo edit compiles the whole timeline. Its
         * result also goes straight back to the caller rather than to FeedPublishActivity.
         */
        fun starterForPhoto(activity: Activity, requestCode: Int, videoParameterList: ArrayList<VideoParameterModel>, hashTag: HashTag?,
                            scale: CameraActivity.CameraScale, inAlbum: Boolean,
                            choosePosition: Int? = null, positionSource: String? = null) {
            val intent = Intent(activity, VideoEditActivity::class.java)
            hashTag?.let { intent.putModel(hashTag) }
            intent.putModel(scale)
            intent.putExtra(VIDEO_PARAMETER_LIST, videoParameterList)
            intent.putExtra(Edit_Media_TYPE_IS_PHOTO, true)
            intent.putExtra(CHOOSE_POSITION, choosePosition)
            intent.putExtra(POSITION_SOURCE, positionSource)
            intent.putExtra(In_Album, inAlbum)
            activity.startActivityForResult(intent, requestCode)
            BaseActivity.overridePendingTransition(activity)
        }
    }

    /**
     * Order matters: checkVideoRotation needs the inflated live window and the streaming context,
     * and initTimeline needs the width and height just computed. initTimeline also runs after
     * initView so the Avatar case can hide the volume button that initView made visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_video_edit)
        streamingContext = NvsStreamingContext.getInstance()
        streamingContext?.setCompileCallback(this)
        videoRotation = intent.getIntExtra(VIDEO_ROTATION, orientationNotExists)
        checkVideoRotation()
        initGestureDetector()
        initView()
        initTimeline()
        bindClickEvent()
    }

    private fun initView() {
        // Photo mode hides the volume and bottom filter controls and shows its own finish button,
        // opening the filter panel at once instead.
        volumeTextView.visibility = if (isEditPhoto) View.INVISIBLE else View.VISIBLE
        editFinishedButtonForPhoto.visibility = if (isEditPhoto) View.VISIBLE else View.INVISIBLE
        filterLayout.visibility = if (isEditPhoto) View.INVISIBLE else View.VISIBLE
        if (isEditPhoto) {
            // The panel opens immediately at the current filter; the finish and back buttons are
            // then raised to the front so they stay visible over it.
            val filterTabLayout = FilterTabLayout.display(this, eidtVideoRootLayout, true, currentFilterIndex, 0, null)
            editFinishedButtonForPhoto.bringToFront()
            videoEditBackImageView.bringToFront()
            filterTabLayout.hiddenBackground()
            // Falls back to 4:3 when the intent carries no CameraScale.
            val scale = intent.getModel(CameraActivity.CameraScale::class.java) ?: CameraActivity.CameraScale.FourRatioThree
            adjustLiveWindowLayout(scale)
        } else {
            // For video, the preview is 16:9 of the screen width when that plus a 110 dp filter
            // strip fits, e.g. a 1080 px wide screen gives a 1920 px preview and the filter area
            // takes the remaining height; otherwise the preview fills the parent and the filter
            // area wraps its content.
            val liveWindowLayoutHeight: Int
            val filterLayoutHeight: Int
            // 16:9 的预览加上 110dp 的滤镜区域放得下时，按 16:9 计算高度
            if (screenWidth() * 16 / 9 + dpToPx(110) <= screenHeight()) {
                (screenWidth() * 16 / 9).also { liveWindowLayoutHeight = it
                    (screenHeight() - liveWindowLayoutHeight).also { filterLayoutHeight = it } }
            } else {
                RelativeLayout.LayoutParams.MATCH_PARENT.also { liveWindowLayoutHeight = it
                    RelativeLayout.LayoutParams.WRAP_CONTENT.also { filterLayoutHeight = it } }
            }
            val liveWindowLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, liveWindowLayoutHeight)
            videoEditContainerLayout.layoutParams = liveWindowLayoutParams
            val filterLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, filterLayoutHeight)
            // Pins the filter area to the bottom, below the preview or over it in the fallback
            // case.
            filterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            filterLayout.layoutParams = filterLayoutParams
        }
    }

    /**
     * E.g. 1080x2340 gives about 0.46 and counts as tall; 1080x1920 gives 0.5625 and does not.
     */
    private fun lessThanSpecifiedAspectRatio(): Boolean {
        return screenWidth().toFloat() / screenHeight() < 0.51f // 宽高比小于 0.51
    }

    /**
     * Sizes the photo preview from the screen width W, held in liveWindowLeftMarginTop, with the
     * screen height in liveWindowLayoutParams. Square and 4:3 use a W by 4W/3 container (1440 px
     * for W = 1080), and 16:9 uses the full screen. On screens narrower than 0.51 the container
     * gets a 76 dp top margin and a square window is centred; otherwise it sits at the bottom.
     */
    private fun adjustLiveWindowLayout(scale: CameraActivity.CameraScale) {
        val marginTop = if (lessThanSpecifiedAspectRatio() ) dpToPx(76) else 0 // 适配宽高比小于 0.51 的机型
        val layoutVerticalPosition = if (lessThanSpecifiedAspectRatio()) RelativeLayout.CENTER_IN_PARENT else RelativeLayout.ALIGN_PARENT_BOTTOM
        val liveWindowLeftMarginTop = screenWidth()
        val liveWindowLayoutParams = screenHeight()
        val videoEditContainerLayoutHeight = (liveWindowLeftMarginTop * 4) / 3
        when (scale) {
            // 1:1
            CameraActivity.CameraScale.Square -> {
                val videoEditContainerLayoutParams = RelativeLayout.LayoutParams(liveWindowLeftMarginTop, videoEditContainerLayoutHeight)
                videoEditContainerLayoutParams.topMargin = marginTop
                videoEditContainerLayout.layoutParams = videoEditContainerLayoutParams
                val liveWindowLayoutParams = RelativeLayout.LayoutParams(liveWindowLeftMarginTop, liveWindowLeftMarginTop)
                liveWindowLayoutParams.addRule(layoutVerticalPosition)
                videoEditLiveWindow.layoutParams = liveWindowLayoutParams
            }
            // 4:3
            CameraActivity.CameraScale.FourRatioThree -> {
                val videoEditContainerLayoutParams = RelativeLayout.LayoutParams(liveWindowLeftMarginTop, videoEditContainerLayoutHeight)
                videoEditContainerLayoutParams.topMargin = marginTop
                videoEditContainerLayout.layoutParams = videoEditContainerLayoutParams

                videoEditLiveWindow.layoutParams = RelativeLayout.LayoutParams(liveWindowLeftMarginTop, videoEditContainerLayoutHeight)
            }
            // 16:9
            CameraActivity.CameraScale.SixteenRatioNine -> {
                videoEditContainerLayout.layoutParams = RelativeLayout.LayoutParams(liveWindowLeftMarginTop, liveWindowLayoutParams)
                videoEditLiveWindow.layoutParams = RelativeLayout.LayoutParams(liveWindowLeftMarginTop, liveWindowLayoutParams)
            }
        }
    }

    /**
     * 获取资源的宽和高 和 方向
     */
    private fun checkVideoRotation() {
        // With no media, width and height keep their initial 0.
        if (videoParameterList.isNullOrEmpty()) return
        // Only the first clip is measured; a missing info object or stream leaves both sides at
        // 720.
        val mmr = streamingContext?.getAVFileInfo(videoParameterList?.get(0)?.videoPath)
        var width = mmr?.getVideoStreamDimension(0)?.width ?: 720
        var height = mmr?.getVideoStreamDimension(0)?.height ?: 720
        videoEditLiveWindow.fillMode = 1
        if (!isEditPhoto) {
            val rotation = mmr?.getVideoStreamRotation(0) ?: 0
            // Adds the stream's own rotation to the requested one, both in quarter turns, wrapping
            // with % 4: requested 1 plus stream 2 gives 3, so the sides are swapped. Photos keep
            // their stored size and skip this step.
            videoRotation = ((if (videoRotation == orientationNotExists) 0 else videoRotation) + rotation) % 4

            // 旋转 90° 或 270° 时宽高互换
            if (videoRotation == 1 || videoRotation == 3) {
                val temp = width
                width = height
                height = temp
            }
        }
        this.width = width
        this.height = height
    }

    private fun initTimeline() {
        // Setup the timeline resolution according to the input video size
        val videoResolution = NvsVideoResolution()
        // Rounds the width down to a multiple of 4 and the height to a multiple of 2, e.g.
        // 1082x1921 becomes 1080x1920.
        videoResolution.imageWidth = width - width % 4
        videoResolution.imageHeight = height - height % 2
        // Avatar makes the timeline square at the smaller side, e.g. 720x1280 becomes 720x720.
        if (trimType == TrimType.Avatar) {
            if (videoResolution.imageWidth > videoResolution.imageHeight) {
                videoResolution.imageWidth = videoResolution.imageHeight
            }else{
                videoResolution.imageHeight = videoResolution.imageWidth
            }
            videoResolution.imageHeight = videoResolution.imageWidth
        }
        videoResolution.imagePAR = NvsRational(1, 1)
        // Fixed 25 fps timeline with 44.1 kHz stereo audio.
        val videoFps = NvsRational(25, 1)
        val audioResolution = NvsAudioResolution()
        audioResolution.sampleRate = 44100
        audioResolution.channelCount = 2
        timeLine = streamingContext?.createTimeline(videoResolution, videoFps, audioResolution)
        streamingContext?.connectTimelineWithLiveWindow(timeLine, videoEditLiveWindow)
        // The casts pick the setter overload for each callback interface, since this class
        // implements both.
        streamingContext?.setPlaybackCallback(this as NvsStreamingContext.PlaybackCallback)
        streamingContext?.setPlaybackCallback2(this as NvsStreamingContext.PlaybackCallback2)
        videoTrack = timeLine?.appendVideoTrack()
        // Each media path becomes one clip on the single video track, in list order; video clips
        // start at the current peopleSoundVolume.
        videoParameterList?.forEach { item ->
            val videoClip = videoTrack?.appendClip(item.videoPath)
            videoClip?.let {
                if (!isEditPhoto) {
                    it.setVolumeGain(peopleSoundVolume, peopleSoundVolume)
                }
                // Avatar pans horizontally by the CROP_PAN value so the square shows the chosen
                // part of the frame; other types pan by 0.
                val panAndScanX = if (trimType == TrimType.Avatar) intent.getFloatExtra(CROP_PAN, 0f) else 0f

                it.setPanAndScan(panAndScanX,1f)
            }
        }
        // close transition
        videoTrack?.let { videoTrack ->
            for (clipIdx in 0 until videoTrack.clipCount) {
                // Clears the built-in transition after each clip so clips follow each other
                // without a transition effect.
                videoTrack.setBuiltinTransition(clipIdx, null)
            }
        }
        // mute audio
        if (trimType == TrimType.Avatar) {
            // Avatar mutes every clip after the loop above set its gain, and hides the volume
            // control that initView showed.
            for (clipIdx in 0 until videoTrack!!.clipCount) {
                val clip = videoTrack?.getClipByIndex(clipIdx)
                clip?.setVolumeGain(0f, 0f)
            }
            volumeTextView.visibility = View.GONE
        }
        // set video rotation
        val extraRotation = intent.getIntExtra(VIDEO_ROTATION, orientationNotExists)
        // The intent rotation is applied only to clip 0, as an extra rotation on top of the
        // stream's own.
        if (extraRotation != orientationNotExists) {
            val videoClip = videoTrack?.getClipByIndex(0)
            videoClip?.extraVideoRotation = extraRotation
        }
        // A photo timeline is not played; seeking to time 0 draws its still frame in the live
        // window.
        if (isEditPhoto) {
            seekVideoTimeLine()
        } else {
            startVideoPlay()
        }
    }

    /**
     * Reapplies the current gain to every clip; called on each slider change.
     */
    private fun setVideoVolume() {
        if (videoTrack != null) {
            for (index in 0 until videoTrack!!.clipCount) {
                val clip = videoTrack?.getClipByIndex(index)
                clip?.setVolumeGain(peopleSoundVolume, peopleSoundVolume)
            }
        }
    }

    /**
     * Redraws the frame at position 0; also used after a filter change in photo mode, where no
     * playback refreshes the picture.
     */
    private fun seekVideoTimeLine() {
        streamingContext?.seekTimeline(timeLine, 0, 1, 0)
    }

    /**
     * Arguments override the intent range: a null start falls back to START_TIME or 0, a null end
     * to END_TIME or -1.
     */
    private fun startVideoPlay(startTime: Long? = null, endTime: Long? = null) {
        streamingContext?.playbackTimeline(timeLine, startTime
                ?: intent.getLongExtra(START_TIME, 0), endTime ?: intent.getLongExtra(END_TIME, -1), 1, true, 0)
    }

    /**
     * 返回按钮、音量按钮和滤镜栏只显示在预览界面上
     * 弹出调节面板时应当隐藏
     * @param isOnlyShow true: 不显示 false: 显示
     */
    private fun onlyShowPreviewView(isOnlyShow: Boolean) {
        val visibility = if (isOnlyShow) View.INVISIBLE else View.VISIBLE
        videoEditBackImageView.visibility = visibility
        // Photo mode leaves the volume and filter controls alone, since initView keeps them hidden
        // there.
        if (!isEditPhoto) {
            volumeTextView.visibility = visibility
            filterLayout.visibility = visibility
        }
    }

    private fun bindClickEvent() {
        videoEditBackImageView.onSingleClick {
            onBackPressed()
        }

        volumeTextView.onSingleClick {
            /**
             * max: 1 ~~ 6 => seekBar progress 0 ~~ 100
             */
            val progress = if (peopleSoundVolume <= 1f) peopleSoundVolume * 50 else (peopleSoundVolume - 1) * 10 + 50
            // The closing callback brings back the preview controls that are hidden just below
            // while the panel is open.
            val volume = VolumeAdjustmentLayout.display(this, progress) {
                onlyShowPreviewView(false)
            }
            onlyShowPreviewView(true)
            // Inverse mapping, applied to every clip at once: slider 25 gives 0.5, slider 70 gives
            // (70 - 50) / 10 + 1 = 3, slider 100 gives 6.
            volume.peopleSoundAdjustListener = { i ->
                peopleSoundVolume = if (i <= 50) i / 50f else ((i-50) / 10f)+1
                setVideoVolume()
            }
        }

        filterTextView.onSingleClick {
            // Opens the filter panel at the current index, with this activity, which implements
            // the panel's listener interface, passed in; picks then reach setFilterFx.
            FilterTabLayout.display(this, eidtVideoRootLayout, true, currentFilterIndex) {
                onlyShowPreviewView(false)
            }
            onlyShowPreviewView(true)
        }

        // The photo finish button and the video done text both start the same compile.
        editFinishedButtonForPhoto.onSingleClick {
            compileVideoFile()
        }

        editCompleteTextView.onSingleClick {
            compileVideoFile()
        }
    }

    /**
     * Does nothing once the timeline is gone. Writes the first render to a millisecond-named
     * _after_edit.mp4 in the media directory and records it in videoFilePath. A photo's compile
     * height keeps the timeline aspect at 1080 wide, e.g. 720x960 gives 1080 x 960 / 720 = 1440;
     * videos use setCompileVideoRes. The range runs from START_TIME or 0 to END_TIME or the
     * timeline duration.
     */
    private fun compileVideoFile() {
        timeLine?.let { timeLine ->
            val mediaDirectory = FileExtension.getMediaDirectory()
            val outputfileName = "${System.currentTimeMillis()}_after_edit.mp4"
            val outputfile = File(mediaDirectory, outputfileName)
            if (outputfile.exists()) {
                outputfile.delete()
            }
            loaclAlbumVideoFile = null
            videoFilePath = outputfile.absolutePath
            if (isEditPhoto) {
                if (streamingContext != null) {
                    streamingContext?.setCustomCompileVideoHeight(photoWidthResolution * timeLine.videoRes.imageHeight / timeLine.videoRes.imageWidth)
                }
            } else {
                setCompileVideoRes(timeLine)
            }
            // A video sets the flag so onCompileFinished starts the second compile; a photo
            // finishes after this one.
            needCompileLocalVideo = !isEditPhoto
            streamingContext?.compileTimeline(timeLine, intent.getLongExtra(START_TIME, 0), intent.getLongExtra(END_TIME, timeLine.duration), outputfile.absolutePath,
                    256, 1, 0)
            // The dialog stays up until the last compile completes.
            progressBarDialog.visibility = View.VISIBLE
            progressBarDialog.setUnFinishText(R.string.processing)

            PublisherLogAction.instance.logPublishNextPage(!isEditPhoto, inAlbum, ActionLog.ActionLogModule.PublishAdjustment, ActionLog.ActionLogModule.PublishWrite, 1)
        }
    }

    /**
     * Second compile for videos, started from onCompileFinished. It renders the same timeline and
     * range again to a millisecond-named .mp4 with different grade arguments and keeps the file in
     * loaclAlbumVideoFile.
     */
    private fun compileLoaclVideoFile() {
        val mediaDirectory = FileExtension.getMediaDirectory()
        val outputfileName = "${System.currentTimeMillis()}.mp4"
        val outputfile = File(mediaDirectory, outputfileName)
        if (outputfile.exists()) {
            outputfile.delete()
        }
        loaclAlbumVideoFile = outputfile
        streamingContext?.compileTimeline(timeLine, intent.getLongExtra(START_TIME, 0), intent.getLongExtra(END_TIME, timeLine!!.duration), outputfile.absolutePath,
                3, 2, 0)
    }

    override fun setBeautySkinFx(currentBeautySkinIndex: Int) {


    }

    /**
     * Rebuilds effects on every clip. removeAllFx runs first so repeated picks do not add up. Then
     * it appends either the packaged effect whose id CameraActivity.filterFxPackageIdList holds
     * for the filter's file name, or a built-in Lut reading that file from assets/filter. Other
     * filter types leave the clip with no effect. The index is stored even without a track.
     */
    override fun setFilterFx(currentFilterIndex: Int) {
        this.currentFilterIndex = currentFilterIndex
        val videoTrack = videoTrack ?: return
        for (index in 0 until videoTrack.clipCount) {
            val videoClips = videoTrack.getClipByIndex(index) ?: continue
            videoClips.removeAllFx()
            val filterModel = FilterTabLayout.filterList[currentFilterIndex]
            when (filterModel.filterType) {
                FilterViewModel.FilterTypeEnum.VideoFx -> {
                    videoClips.appendPackagedFx("${CameraActivity.filterFxPackageIdList[filterModel.filterFileName]}")
                }
                FilterViewModel.FilterTypeEnum.Lut -> {
                    videoClips.appendBuiltinFx("Lut").setStringVal("Data File Path", "assets:/filter/${filterModel.filterFileName}")
                }
                else -> {}
            }
        }
        // A photo is not playing, so its still frame is redrawn to show the new filter.
        if (isEditPhoto) {
            seekVideoTimeLine()
        }
        PublisherLogAction.instance.logPublishFilterChoose(getString(FilterTabLayout.filterList[currentFilterIndex].filterTextRes), ActionLog.ActionLogModule.PublishAdjustment)
    }

    /**
     * Playback already started in initTimeline; resuming restarts from the current timeline
     * position up to END_TIME or -1.
     */
    override fun onResume() {
        super.onResume()
        if (!isEditPhoto) {
            startVideoPlay(streamingContext?.getTimelineCurrentPosition(timeLine), null)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the engine while in the background; onResume starts playback again.
        streamingContext?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeTimeLine()
    }

    /**
     * Reports RESULT_FIRST_USER, distinct from the RESULT_OK sent on completion, then releases the
     * timeline.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_FIRST_USER)
        super.onBackPressed()
        removeTimeLine()
    }

    /**
     * Removes the first video and audio track and the timeline from the engine, then nulls the
     * field so later safe calls on timeLine are skipped.
     */
    private fun removeTimeLine() {
        timeLine?.removeVideoTrack(0)
        timeLine?.removeAudioTrack(0)
        streamingContext?.removeTimeline(timeLine)
        timeLine = null
    }

    /**
     * Grabs the frame at time 0 of the first compile's output at that file's own height (1 if
     * unknown). It writes the frame as a millisecond-named JPEG at quality 90 and returns the
     * path. If no frame comes back, nothing is written but the path is still returned.
     */
    private fun getCoverImageBitmapFile(directory: File): String {
        val videoFileMmr = streamingContext?.getAVFileInfo(videoFilePath)
        val streamDimension = videoFileMmr?.getVideoStreamDimension(0)
        val thumbHeight = streamDimension?.height ?: 1
        val videoFrameRetriever = streamingContext?.createVideoFrameRetriever(videoFilePath)
        val frame = videoFrameRetriever?.getFrameAtTimeWithCustomVideoFrameHeight(0L, thumbHeight)
        // The retriever is released as soon as the frame is taken.
        videoFrameRetriever?.release()
        val imageFile = File(directory, "${System.currentTimeMillis()}.jpg")
        if (imageFile.exists()) {
            imageFile.delete()
        }
        frame?.compressToFile(imageFile, 90)
        return imageFile.absolutePath
    }


    /**
     * A video's two compiles each fill half the bar: the first maps 0-100 onto 0-50 and the second
     * onto 50-100, so 40% of the second shows 70. A photo's single compile shows its progress
     * unchanged.
     */
    override fun onCompileProgress(timeline: NvsTimeline?, progress: Int) {
        val value = if (!isEditPhoto) {
            if (needCompileLocalVideo) progress * 0.5f else (50 + progress * 0.5f)
        } else progress.toFloat()
        progressBarDialog.setProgress(value.toInt())
    }

    /**
     * The first video compile clears the flag and chains the second; any other finish plays the
     * completion animation and then calls mediaCompileFinished.
     */
    override fun onCompileFinished(timeline: NvsTimeline?) {
        if (needCompileLocalVideo) {
            needCompileLocalVideo = false
            compileLoaclVideoFile()
        } else {
            progressBarDialog.completeProgressBarAnimation(R.string.complete) {
                mediaCompileFinished()
            }
        }
    }

    private fun mediaCompileFinished() {
        progressBarDialog.visibility = View.GONE
        videoCompileFinished()
    }

    /**
     * Describes the first compile's output. The duration comes from the file, or from END_TIME
     * minus START_TIME if that is unavailable, and is divided by 1000. The size defaults to 1 by
     * 720, and the cover JPEG fills both image fields of the model.
     */
    private fun videoCompileFinished() {
        val thumbPicFile = getCoverImageBitmapFile(FileExtension.getMediaDirectory())
        val infoOfVideo = streamingContext?.getAVFileInfo(videoFilePath)
        val duration = infoOfVideo?.duration
                ?: intent.getLongExtra(END_TIME, (timeLine!!.duration)) - intent.getLongExtra(START_TIME, 0)
        val totalSeconds = duration / 1000
        val videoWidth = streamingContext?.getAVFileInfo(videoFilePath)?.getVideoStreamDimension(0)?.width
                ?: 1
        val videoHeight = streamingContext?.getAVFileInfo(videoFilePath)?.getVideoStreamDimension(0)?.height
                ?: 720

        val thumb = UploadImageModel(localPath = thumbPicFile)
        val video = UploadVideoModel(localPath = videoFilePath)
        val videoContentModel = VideoContentModel(video, thumb, thumb, totalSeconds, videoWidth, videoHeight)

        // 打 拍照相关的点
        SensorsMediaPickerLog.choosePhoto(intent.getIntExtra(CHOOSE_POSITION, 0),
                "视频", intent.getStringExtra(POSITION_SOURCE),
                1, null
        )

        // A null trimType, as for photos, also takes this branch; the model goes back under
        // RESULT_DATA.
        if (trimType != TrimType.Feed) { // 非 Feed 类型直接返回结果并关闭当前页面
            val intent = Intent()
            intent.putExtra("RESULT_DATA", videoContentModel)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else { // A Feed video goes on to the publish page; onActivityResult closes this one after it
            // Feed media goes to FeedPublishActivity together with the intent's HashTag model.
            FeedPublishActivity.videoStartForResult(this, videoContentModel, intent.getModel(HashTag::class.java),
                    videoEditActivityRequestCode, true, if (inAlbum) "上传" else "拍摄", intent.getStringExtra(POSITION_SOURCE))
        }
    }

    /**
     * Only a RESULT_OK from the publish page closes this screen, releasing the timeline and
     * passing RESULT_OK back; other results keep the editor open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == videoEditActivityRequestCode && resultCode == Activity.RESULT_OK) {
            removeTimeLine()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Loops the preview: at the end, playback restarts from the START_TIME extra.
     */
    override fun onPlaybackEOF(timeline: NvsTimeline?) {
        startVideoPlay(null, null)
    }

    /**
     * A horizontal fling steps through filterList with wrap-around. A leftward fling moves to the
     * next entry, so with 5 filters index 4 goes to 0, and a rightward fling moves back, so 0 goes
     * to 4. The name animation is cancelled first, and setFilterFx runs even when both x positions
     * are equal.
     */
    private fun initGestureDetector() {
        gestureDetector = GestureDetector(this, object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent?) {

            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                return false
            }

            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                if (e1 != null && e2 != null) {
                    filterNameTextView.cancelFilterNameAnimation()
                    when {
                        e1.x > e2.x -> {//左
                            if (FilterTabLayout.filterList.size > currentFilterIndex + 1) {
                                currentFilterIndex += 1
                            } else if (FilterTabLayout.filterList.size == currentFilterIndex + 1) {
                                currentFilterIndex = 0
                            }
                            filterNameTextView.startFilterNameAnimation(true, FilterTabLayout.filterList[currentFilterIndex].filterTextRes)
                        }
                        e1.x < e2.x -> {
                            if (currentFilterIndex > 0) {
                                currentFilterIndex -= 1
                            } else if (currentFilterIndex == 0) {
                                currentFilterIndex = FilterTabLayout.filterList.size - 1
                            }
                            filterNameTextView.startFilterNameAnimation(false, FilterTabLayout.filterList[currentFilterIndex].filterTextRes)
                        }
                    }
                    setFilterFx(currentFilterIndex)
                }
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent?) {

            }
        })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Sends every touch to the fling detector, falling back to true when there is no detector.
        return gestureDetector?.onTouchEvent(event) ?: true
    }

    /**
     * Chooses the compile height from the timeline shape. Landscape at exactly 4:3 gives 480,
     * other landscape 540, portrait at exactly 3:4 gives 640, other portrait 640 x 3 / 2 = 960,
     * and square 640. E.g. 960x720 gives 480 and 1080x1920 gives 960.
     */
    private fun setCompileVideoRes(timeLine: NvsTimeline?) {
        timeLine?.let {
            val videoRes = timeLine.videoRes
            val primaryEditResolutionHeight = 640
            if (videoRes.imageWidth > videoRes.imageHeight) {
                if (videoRes.imageWidth.toFloat() / videoRes.imageHeight == 4 / 3f)
                    streamingContext?.setCustomCompileVideoHeight(480)
                else streamingContext?.setCustomCompileVideoHeight(540)
            } else if (videoRes.imageWidth < videoRes.imageHeight) {
                if (videoRes.imageWidth.toFloat() / videoRes.imageHeight == 3 / 4f)
                    streamingContext?.setCustomCompileVideoHeight(640)
                else streamingContext?.setCustomCompileVideoHeight(640 * 3 / 2)
            } else streamingContext?.setCustomCompileVideoHeight(primaryEditResolutionHeight)
        }
    }

    override fun onCompileFailed(timeline: NvsTimeline?) {
    }

    override fun onPlaybackPreloadingCompletion(timeline: NvsTimeline?) {
    }

    override fun onPlaybackStopped(timeline: NvsTimeline?) {
    }

    override fun onPlaybackTimelinePosition(timeline: NvsTimeline?, timestamp: Long) {
    }
}
