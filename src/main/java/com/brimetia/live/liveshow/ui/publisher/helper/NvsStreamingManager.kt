/*
 * Wraps one NvsStreamingContext and one NvsTimeline to preview, decorate and export a single image
 * or video file. initNvsStreamingContext must run first, and it also installs the packaged filters
 * whose ids setFilterFx reads later. initImageTimeLine or initVideoTimeLine then builds a timeline
 * sized from the file and binds it to a live window. After that, the effect setters attach effects
 * to the first clip of the first video track. generateImageFile grabs a still, compileVideoFile
 * exports video with results reported through the callback setters, and removeTimeLine and
 * closeNvsStreamingContext tear the state down.
 */
package com.brimetia.live.liveshow.ui.publisher.helper

import android.content.Context
import android.graphics.Point
import android.util.Log
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditBeautyViewModel
import com.brimetia.live.liveshow.ui.publisher.model.NvsImageSpecialEffectModel
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsLiveWindowExt
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoClip
import com.meicam.sdk.NvsVideoFrameRetriever
import com.meicam.sdk.NvsVideoFx
import com.meicam.sdk.NvsVideoResolution
import java.io.File
import kotlin.math.sqrt
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.compressToFile

/**
 * One shared instance holds the context, the timeline and the effect handles, so every caller sees
 * and changes the same effect state.
 */
class NvsStreamingManager {

    companion object {
        // 美摄license
        const val MEI_CAM_SDK_LICENSE = "assets:/meicamlic/1899-84-338c7dd06e19be48c4b0525418186a6c.lic"

        /**
         * Created lazily by getManager and never cleared; closeNvsStreamingContext only drops the
         * context, so the same instance is reused after re-initialising.
         */
        private var manager: NvsStreamingManager? = null

        private fun setManager(manager: NvsStreamingManager?) {
            this.manager = manager
        }

        private fun getManager(): NvsStreamingManager? {
            if (null == manager) {
                setManager(NvsStreamingManager())
            }

            return manager
        }

        /**
         * getManager assigns the instance before returning it, so this non-null assertion cannot
         * fail.
         */
        fun shareInstance(): NvsStreamingManager {
            return getManager()!!
        }

    }

    /**
     * Null until initNvsStreamingContext and again after closeNvsStreamingContext; every SDK call
     * goes through a safe call, so methods used while it is null do nothing and getters return
     * their defaults.
     */
    private var mStreamingContext: NvsStreamingContext? = null
    /**
     * Replaced on each createTimeline and cleared by removeTimeLine; effect, seek, playback, grab
     * and compile calls all act on whatever it holds.
     */
    private var mTimeLine: NvsTimeline? = null
    private var mVideoFrameRetriever: NvsVideoFrameRetriever? = null

    // 存储滤镜名所对应的id
    private val filterFxPackageIdList = mutableMapOf<String, StringBuilder>()

    // 各种效果
    private var filterFx: NvsVideoFx? = null
    /**
     * Effect handles are cached per timeline, so later calls update the existing effect instead of
     * appending another one; resetPartVideoFx clears them when a new timeline is built.
     */
    private var beautyFx: NvsVideoFx? = null
    private var colorPropertyFx: NvsVideoFx? = null
    private var sharpenFx: NvsVideoFx? = null

    // 初始化美摄
    fun initNvsStreamingContext(context: Context?) {
        // 初始化美摄
        mStreamingContext = NvsStreamingContext.getInstance()
        // Only when no context is held does it initialise one with the license asset;
        // installAssetPackage still runs on every call.
        if (mStreamingContext == null) {
            mStreamingContext = NvsStreamingContext.init(
                context,
                MEI_CAM_SDK_LICENSE,
                1
            )
        }

        // 安装美摄包
        installAssetPackage()

    }

    // 关闭美摄
    fun closeNvsStreamingContext() {
        // The timeline is removed while the context still exists, since removeTimeLine calls into
        // it; after the null assignment, further calls are no-ops until initNvsStreamingContext
        // runs again.
        removeTimeLine()
        NvsStreamingContext.close()
        mStreamingContext = null
    }

    // 停止美摄
    fun stopNvsStreamingContext() {
        mStreamingContext?.stop()
    }

    // 判断当前美摄状态（0 表示已停止）
    fun checkCurrentStreamingEngineStateIsStop(): Boolean {
        // Also false when no context exists, so a closed manager never reports itself as stopped.
        return mStreamingContext != null && (mStreamingContext?.streamingEngineState == 0)
    }

    // 安装美摄包，滤镜
    private fun installAssetPackage() {
        // 视频特效
        val videoFxFilePathList = mutableMapOf(
            "Bangkok" to "assets:/filter/6E3A0E72-7490-4320-9291-E785EEFBF4F9.videofx",
            "HongKong" to "assets:/filter/D85032A7-882E-4B13-8949-2FEA222B6911.videofx",
        )

        // videofx 的授权文件
        val assetLicensePath = mutableMapOf(
            "Bangkok" to "assets:/filterlic/6E3A0E72-7490-4320-9291-E785EEFBF4F9.lic",
            "HongKong" to "assets:/filterlic/D85032A7-882E-4B13-8949-2FEA222B6911.lic",
        )

        // Each package id is written into a fresh StringBuilder stored under the filter name;
        // setFilterFx reads it back with toString to append the packaged effect.
        for (item in videoFxFilePathList) {
            filterFxPackageIdList[item.key] = StringBuilder()
            val result = mStreamingContext?.assetPackageManager?.installAssetPackage(item.value, assetLicensePath[item.key], 0, true, filterFxPackageIdList[item.key])
            // 0：安装成功，2：已安装
            if (result != 0 && result != 2) {
                // A failure is only logged, and the loop moves on to the next package.
                Log.d("NvsStreamingManager", "Failed to install asset package!")
            }
        }
    }


    // 获取文件尺寸
    fun getFileSize(filePath: String?): Point {
        // A null path or missing stream info falls back to 720 by 720.
        if (filePath == null) return Point(720, 720)
        val mAVFileInfo = mStreamingContext?.getAVFileInfo(filePath)
        val fileWidth = mAVFileInfo?.getVideoStreamDimension(0)?.width ?: 720
        val fileHeight = mAVFileInfo?.getVideoStreamDimension(0)?.height ?: 720
        val rotation = mAVFileInfo?.getVideoStreamRotation(0) ?: 0

        // Rotation values 1 and 3 swap the axes; for example, a 1920x1080 stream with rotation 1
        // gives Point(1080, 1920), which createTimeline then uses as width and height.
        return if (rotation == 1 || rotation == 3) {
            Point(fileHeight, fileWidth)
        } else {
            Point(fileWidth, fileHeight)
        }
    }

    // 初始化时间线，图片类型
    fun initImageTimeLine(filePath: String?, nvsLiveWindowExt: NvsLiveWindowExt) {
        // A null path leaves the current timeline and live window untouched.
        if (filePath != null) {
            val filePointSize = getFileSize(filePath)
            createTimeline(filePointSize.x, filePointSize.y, nvsLiveWindowExt)
            val audioTrack = mTimeLine?.appendVideoTrack()
            val videoClip = audioTrack?.appendClip(filePath)
            videoClip?.apply {
                this.setImageMotionMode(0)
                this.setImageMotionAnimationEnabled(false)
            }
        }
    }

    // 初始化时间线，视频类型
    fun initVideoTimeLine(filePath: String?, nvsLiveWindowExt: NvsLiveWindowExt) {
        if (filePath != null) {
            val filePointSize = getFileSize(filePath)
            createTimeline(filePointSize.x, filePointSize.y, nvsLiveWindowExt)
            mVideoFrameRetriever = mStreamingContext?.createVideoFrameRetriever(filePath)
            val videoTrack = mTimeLine?.appendVideoTrack()
            videoTrack?.appendClip(filePath)
            // Positions the new timeline at zero right after the clip is appended.
            seekTimeline()
        }
    }

    // 创建视频编辑工程
    private fun createTimeline(fileWidth: Int, fileHeight: Int, liveWindowEx: NvsLiveWindowExt) {
        // 重置各种效果
        resetPartVideoFx()

        var editedWidth = fileWidth
        var editedHeight = fileHeight

        // 自定义的，最大4k分辨率以内
        val maxEncodingSize = (3840 * 2160).toDouble()
        val encodeSizef = editedWidth * editedHeight.toDouble()
        if (encodeSizef > maxEncodingSize) {
            // An area above the 3840x2160 cap is scaled down keeping the aspect ratio: 5000x4000
            // (20,000,000 pixels) gives scaledHeight sqrt(8294400 / 5000 * 4000) = 2575 and width
            // 5000 / 4000 * 2575 = 3218.
            val scaledHeight = sqrt(maxEncodingSize / editedWidth * editedHeight).toInt()
            editedWidth = (editedWidth.toFloat() / editedHeight * scaledHeight).toInt()
            editedHeight = scaledHeight
        }

        // Width is rounded down to a multiple of 4 and height to an even number, so 3218x2575
        // becomes 3216x2574 and 1081x721 becomes 1080x720.
        editedWidth -= editedWidth % 4
        editedHeight -= editedHeight % 2

        // 分辨率
        val videoEditRes = NvsVideoResolution().apply {
            this.imageWidth = editedWidth
            this.imageHeight = editedHeight
            this.imagePAR = NvsRational(1, 1)
        }

        // 帧率
        val videoFps = NvsRational(25, 1)

        // 音频采样
        val numChannels = 2
        val audioEditRes = NvsAudioResolution().apply {
            this.channelCount = numChannels
            this.sampleRate = 44100
        }

        // 创建视频编辑时间线
        mTimeLine =
            mStreamingContext?.createTimeline(videoEditRes, videoFps, audioEditRes)

        liveWindowEx.fillMode = 0

        // 将时间线关联给liveWindowEx
        mStreamingContext?.connectTimelineWithLiveWindowExt(mTimeLine, liveWindowEx)

    }

    // 移除视频编辑时间线
    fun removeTimeLine() {
        // Also called by closeNvsStreamingContext; with no timeline the track count defaults to 0,
        // so the loop does not run.
        mVideoFrameRetriever = null
        // 将所有视频轨道全部移除
        for (i in 0 until (mTimeLine?.videoTrackCount() ?: 0)) {
            mTimeLine?.removeVideoTrack(i)
        }

        mStreamingContext?.removeTimeline(mTimeLine)
        mTimeLine = null

        mStreamingContext?.clearCachedResources(true)
    }

    // 获取时间线时长
    val timeLineDuration: Long
        get() = mTimeLine?.duration ?: 1L

    // 获取时间线当前播放点
    val timelineCurrentPosition: Long
        get() = mStreamingContext?.getTimelineCurrentPosition(mTimeLine) ?: 0L

    // 跳转到时间线的指定位置
    fun seekTimeline(timestamp: Long = 0L) {
        mStreamingContext?.seekTimeline(mTimeLine, timestamp, 0, 0)
    }

    // 开始播放
    fun startPlay(startTime: Long = 0L, endTime: Long = -1): Boolean {
        return mStreamingContext?.playbackTimeline(
            mTimeLine,
            startTime,
            endTime,
            0,
            false,
            0
        ) ?: false
    }

    /**
     * Every effect and volume setter targets only this clip; it is null when there is no first
     * track or that track has no clips, and the setters then return without change.
     */
    private fun getVideoClipOfFirstIndex():NvsVideoClip?{
        val videoTrack = mTimeLine?.getVideoTrackByIndex(0) ?: return null
        return if (videoTrack.clipCount > 0) videoTrack.getClipByIndex(0) else null
    }

    // 设置视频音量：0~50 对应增益 0~1，50 以上每 10 增加 1
    fun setVideoVolume(volume: Int) {
        val videoClip = getVideoClipOfFirstIndex() ?: return
        // Gain is linear up to 50 and steeper above: volume 25 gives 0.5, 50 gives 1.0, and 70
        // gives (70 - 50) / 10 + 1 = 3.0.
        val ratio = if (volume <= 50) volume / 50.0f else (volume - 50) / 10.0f + 1
        videoClip.setVolumeGain(ratio, ratio)
    }
    // 移除某个效果
    private fun removeVideoFx(videoFx: NvsVideoFx?) {
        // A null handle means that effect was never added, so the clip is not searched.
        videoFx ?: return
        val videoClip = getVideoClipOfFirstIndex() ?: return

        // Each clip effect is compared with the cached handle, and the matching index is removed.
        for (index in 0 until videoClip.fxCount) {
            val fx = videoClip.getFxByIndex(index)
            if (fx == videoFx) videoClip.removeFx(index)
        }
    }

    // 视频特效
    fun setFilterFx(filterViewModel: FilterViewModel?, isSetFilterIntensity: Boolean = false) {
        filterViewModel ?: return

        // 滤镜已添加到视频Clip上时，只需要设置滤镜强度，不需要重新给视频Clip上添加滤镜
        if (filterFx != null && isSetFilterIntensity) {
            // Intensity-only path, taken when a filter already exists and the caller asked only
            // for intensity; for example, 80 becomes 0.8. Otherwise the filter is rebuilt below.
            filterFx?.setFilterIntensity(filterViewModel.filterIntensity / 100.0f)
            return
        }

        // 获取第一个视频剪辑，给该视频剪辑添加特效
        val videoClip = getVideoClipOfFirstIndex() ?: return

        // 先移除上一个滤镜，再添加下一个滤镜
        removeVideoFx(filterFx)
        // Clearing the handle means an unmatched filter type leaves the clip without a filter, and
        // the final intensity assignment does nothing.
        filterFx = null

        // 根据所选择的滤镜特效类型，然后添加相应的滤镜
        when (filterViewModel.filterType) {
            FilterViewModel.FilterTypeEnum.VideoFx -> {
                // Packaged filters use the id recorded by installAssetPackage for this file name.
                filterFx = videoClip.appendPackagedFx(
                    filterFxPackageIdList[filterViewModel.filterFileName].toString()
                )
            }
            FilterViewModel.FilterTypeEnum.Lut -> {
                filterFx = videoClip.appendBuiltinFx("Lut")
                // LUT filters take the file name as a path under the filter asset folder.
                filterFx?.setStringVal("Data File Path", "assets:/filter/${filterViewModel.filterFileName}")
            }
            else -> {
            }
        }

        filterFx?.filterIntensity = filterViewModel.filterIntensity / 100.0f
    }

    // 美颜特效
    fun setBeautyFx(beautyModel: MediaEditBeautyViewModel?) {
        beautyModel ?: return

        // 获取第一个视频剪辑，给该视频剪辑添加特效
        val videoClip = getVideoClipOfFirstIndex() ?: return

        // 给该视频剪辑添加美颜特效
        if(beautyFx == null) {
            // Created once per timeline with its default beauty and sharpen turned off and the
            // whitening LUT enabled; later calls only update the three strengths.
            beautyFx = videoClip.appendBeautyFx()
            beautyFx?.run {
                this.setBooleanVal("Default Beauty Enabled", false)
                this.setBooleanVal("Default Sharpen Enabled", false)
                this.setStringVal("Default Beauty Lut File", "assets:/beauty/preset.mslut")
                this.setStringVal("Whitening Lut File", "assets:/beauty/filter.png")
                this.setBooleanVal("Whitening Lut Enabled", true)
            }
        }

        // Model values are divided by 100, so 50 becomes 0.5.
        beautyFx?.setFloatVal("Strength", beautyModel.strengthValue / 100.0)
        beautyFx?.setFloatVal("Whitening", beautyModel.whiteningValue / 100.0)
        beautyFx?.setFloatVal("Reddening", beautyModel.reddeningValue / 100.0)
    }

    // 亮度、对比度特效
    fun setColorProperty(brightness: Int?, contrast: Int?) {
        // 获取第一个视频剪辑，给该视频剪辑添加特效
        val videoClip = getVideoClipOfFirstIndex() ?: return

        // 给视频剪辑添加亮度、对比度
        if(colorPropertyFx == null) {
            colorPropertyFx = videoClip.appendBuiltinFx("Color Property")
        }
        brightness?.run {
            // Each value maps to value / 100 + 0.5, so 0 gives 0.5 and 20 gives 0.7; a null
            // argument leaves that property unchanged.
            colorPropertyFx?.setFloatVal("Brightness", this.toFloat() / 100 + 0.5)
        }
        contrast?.run {
            colorPropertyFx?.setFloatVal("Contrast", this.toFloat() / 100 + 0.5)
        }

    }

    // 锐化特效
    fun setSharpen(sharpen: Int?) {
        sharpen ?: return

        // 获取第一个视频剪辑，给该视频剪辑添加特效
        val videoClip = getVideoClipOfFirstIndex() ?: return

        // 给该视频剪辑添加锐化特效
        if(sharpenFx == null) {
            sharpenFx = videoClip.appendBuiltinFx("Sharpen")
        }

        // Amount is sharpen / 40, so 20 gives 0.5 and 40 gives 1.0.
        sharpenFx?.setFloatVal("Amount", sharpen.toDouble() / 40)
    }

    // 设置各种视频特效
    fun setImageAllVideoFx(model: NvsImageSpecialEffectModel?) {

        // With a null model each setter returns on its null input, except setColorProperty, which
        // still creates its effect when a clip exists.
        setFilterFx(model?.confirmedFilter)

        setBeautyFx(model?.beauty)

        setColorProperty(model?.brightness, model?.contrast)

        setSharpen(model?.sharpen)

        seekTimeline()
    }

    /**
     * Called from createTimeline because the handles point to effects on the previous clip. Left
     * set, they would make setBeautyFx, setColorProperty and setSharpen skip adding effects to the
     * new clip, and setFilterFx's intensity-only path would adjust the old filter.
     */
    private fun resetPartVideoFx() {
        filterFx = null
        beautyFx = null
        colorPropertyFx = null
        sharpenFx = null
    }

    // 生成图片文件（JPEG格式）
    fun generateImageFile(timeStamp: Long = 0L): String {
        val file = File(
            "${FileExtension.imageDirectory()}",
            "${System.currentTimeMillis()}_mei_camera.jpg"
        )
        // The file name comes from the current time in milliseconds, so this delete only matters
        // on a name clash.
        if (file.exists()) file.delete()

        // 获取timeStamp位置的帧截图
        val result = mStreamingContext?.grabImageFromTimeline(
            mTimeLine,
            minOf(timeStamp, timeLineDuration - 1),
            null
        )

        // 截帧并保存图片
        result?.compressToFile(file)

        // The timestamp is capped at duration minus 1, so 10,000,000 on a 5,000,000 timeline grabs
        // 4,999,999, and with no timeline timeLineDuration is 1, giving 0. If no frame comes back,
        // nothing is written, yet the path is still returned.
        return file.absolutePath
    }

    // 视频导出
    fun compileVideoFile(trimIn:Long, trimOut:Long): String {
        val compileFile = File("${FileExtension.videoDirectory()}", "${System.currentTimeMillis()}_after_edit.mp4")
        if (compileFile.exists()) compileFile.delete()

        // 设置自定义导出视频分辨率
        setCompileVideoRes()

        // 开始导出
        mStreamingContext?.compileTimeline(
            mTimeLine,
            trimIn, trimOut,
            compileFile.absolutePath,
            256,
            1,
            0

        )

        // The path is returned right after compileTimeline is called; progress and completion
        // arrive through setCompileCallback.
        return compileFile.absolutePath
    }

    // 设置导出视频分辨率
    private fun setCompileVideoRes() {
        if (null == mTimeLine)
            return
        // Landscape with an exact 4:3 ratio, such as 640x480, gets height 480, and any other
        // landscape size, such as 1920x1080, gets 540. Portrait 480x640 gets 640, other portrait
        // sizes such as 1080x1920 get 960, and square sizes get 640.
        if (mTimeLine!!.videoRes.imageWidth > mTimeLine!!.videoRes.imageHeight) {
            //横屏：16:9  4:3
            if (mTimeLine!!.videoRes.imageWidth.toFloat() / mTimeLine!!.videoRes.imageHeight == 4.0f / 3.0f)
                mStreamingContext?.setCustomCompileVideoHeight(480) // 640x480->4:3
            else
                mStreamingContext?.setCustomCompileVideoHeight(540) // 960x540->16:9
        } else if (mTimeLine!!.videoRes.imageWidth < mTimeLine!!.videoRes.imageHeight) {
            //竖屏：3:4 9:16
            if (mTimeLine!!.videoRes.imageWidth.toFloat() / mTimeLine!!.videoRes.imageHeight == 3.0f / 4.0f)
                mStreamingContext?.setCustomCompileVideoHeight(640) // 480x640->3:4
            else
                mStreamingContext?.setCustomCompileVideoHeight(960) // 540x960->9:16
        } else {
            //正方形
            mStreamingContext?.setCustomCompileVideoHeight(640)
        }
    }

    fun setPlaybackCallback(onPlaybackEOF:() -> Unit) {
        // Only end-of-playback is forwarded; preloading and stop events are ignored.
        mStreamingContext?.setPlaybackCallback(object : NvsStreamingContext.PlaybackCallback{
            override fun onPlaybackPreloadingCompletion(p0: NvsTimeline?) { }

            override fun onPlaybackStopped(p0: NvsTimeline?) { }

            override fun onPlaybackEOF(p0: NvsTimeline?) {
                onPlaybackEOF.invoke()
            }

        })
    }

    fun setPlaybackCallback2(action: (Long) -> Unit) {
        mStreamingContext?.setPlaybackCallback2(object : NvsStreamingContext.PlaybackCallback2 {
            // Forwards each reported playback position unchanged.
            override fun onPlaybackTimelinePosition(p0: NvsTimeline?, position: Long) {
                action.invoke(position)
            }

        })
    }

    fun setCompileCallback(progress:(Int) -> Unit, finished:() -> Unit){
        mStreamingContext?.setCompileCallback(object :NvsStreamingContext.CompileCallback{
            // Progress values go to progress and completion goes to finished; a failed compile
            // calls neither.
            override fun onCompileProgress(p0: NvsTimeline?, progressValue: Int) {
                progress.invoke(progressValue)
            }

            override fun onCompileFailed(p0: NvsTimeline?) { }

            override fun onCompileFinished(p0: NvsTimeline?) {
                finished.invoke()
            }

        })
    }
}
