/*
 * Lets the user pick a cover frame for a local video: a timeline built with the
 * NvsStreamingContext SDK plays in a live window, a slider seeks it, and a row of thumbnails shows
 * evenly spaced frames. Saving grabs the frame at the chosen time into a temp JPEG. In avatar mode
 * it then runs an Rx chain that uploads the video, then the cover, then updates the avatar list.
 * Otherwise it returns the cover time and image path as the activity result. start() writes the
 * extras that onCreate and the lazy fields read, and onDestroy tears down the timeline and frame
 * retriever that initView sets up.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.sensorslog.SensorsUploadLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.publisher.adapter.GeneratThumbnail
import com.brimetia.live.liveshow.ui.publisher.adapter.VideoFrameAdapter
import com.brimetia.live.liveshow.view.widget.SlideVideoLayout
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoFrameRetriever
import com.meicam.sdk.NvsVideoResolution
import com.meicam.sdk.NvsVideoTrack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale
import kotlinx.android.synthetic.main.activity_feed_publish_select_cover.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.getExtensionName
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.setStatusBar
import quavarix.android.framework.view.AlertLayout

class VideoCoverSelectActivity : BaseActivity(), GeneratThumbnail {

    /** 视频内容Model */
    private var mediaContent: VideoContentModel? = null

    /** 时间线 */
    private var timeLine: NvsTimeline? = null

    /** 剪辑视频起点 */
    private var startTime = 0

    /** 剪辑终点 */
    private var endTime = 0

    /** 封面时间 */
    private var coverImageTime = 0

    /** 选择封面适配器 */
    private var selectVideoCoverAdapter: VideoFrameAdapter? = null

    private var streamingContext: NvsStreamingContext? = null
    /**
     * Read lazily from the extras and nullable, since start() defaults it to null; it is only
     * consumed in the cover-upload step to rebuild the avatar id list.
     */
    private val deleteAvatarId: String? by lazy { intent.getStringExtra(DELETE_AVATAR_ID_KEY) }
    /**
     * Built on first use, which must come after initView assigns streamingContext; if initView
     * returned early, the lazy value is cached as null, so the thumbnail callback and onDestroy's
     * release do nothing.
     */
    private val imageRetriever: NvsVideoFrameRetriever? by lazy {
        streamingContext?.createVideoFrameRetriever(
            mediaContent?.uploadVideo?.localPath
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_publish_select_cover)
        setStatusBar(true)
        // The key must match the one start() writes; a missing or mistyped extra yields null, and
        // initView then returns before building anything.
        mediaContent = intent?.extras?.getSerializable("VIDEO_MEDIA_CONTENT") as? VideoContentModel
        initView()
        bindEvent()

        //弹出动画
        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
    }

    private fun initView() {
        if (this.mediaContent == null) {
            return
        }

        streamingContext = NvsStreamingContext.getInstance()

        videoLiveWindow.fillMode = 0
        mediaContent?.let {
            // Landscape or square video fills the screen width, e.g. 1920x1080 on a 1080 px screen
            // gives a height of 1080*1080/1920 = 607. Portrait video scales its width to the
            // screen height minus 254 dp of other UI, e.g. 720x1280 with 1578 px left gives
            // 720*1578/1280 = 887. Multiplying before dividing keeps integer precision.
            if (it.width >= it.height) {
                videoLiveWindow.layoutParams.height = getScreenWidth(this) * it.height / it.width
            } else {
                videoLiveWindow.layoutParams.width = it.width * (getScreenHeight(this) -
                        dpToPx(this, 56) -
                        dpToPx(this, 62) -
                        dpToPx(this, 68) -
                        dpToPx(this, 68)) / it.height
            }
        }

        selectorCoverRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Passing this activity as GeneratThumbnail lets the adapter fetch frame bitmaps through
        // generateThumbnailImageWith.
        selectVideoCoverAdapter = VideoFrameAdapter(dpToPx(this, 20), dpToPx(this, 20), this@VideoCoverSelectActivity)
        selectorCoverRecyclerView.adapter = selectVideoCoverAdapter

        //创建时间线
        val videoEditResolution = NvsVideoResolution()
        // The timeline uses the video's own size with square pixels, a fixed 25 fps, and 44.1 kHz
        // stereo audio.
        videoEditResolution.imageWidth = mediaContent?.width ?: 0
        videoEditResolution.imageHeight = mediaContent?.height ?: 0
        videoEditResolution.imagePAR = NvsRational(1, 1)
        val videoFps = NvsRational(25, 1)
        val audioEditResolution = NvsAudioResolution()
        audioEditResolution.sampleRate = 44100
        audioEditResolution.channelCount = 2
        timeLine = streamingContext?.createTimeline(videoEditResolution, videoFps, audioEditResolution)
        videoLiveWindow.fillMode = 1
        // Connecting the timeline to the live window makes every later seekTimeline render into
        // the preview.
        streamingContext?.connectTimelineWithLiveWindow(timeLine, videoLiveWindow)

        val videoTrack: NvsVideoTrack? = timeLine?.appendVideoTrack()
        videoTrack?.apply {
            // mediaContent is non-null here because of the early return at the top of initView.
            appendClip(mediaContent!!.uploadVideo.localPath)
        }
        startTime = 0
        // The duration is in timeline units, where one millisecond is 1000 units (see seekTo).
        // endTime therefore marks the clip end, and endTime / 1000 is that end in milliseconds for
        // the slider.
        endTime = timeLine?.duration?.toInt() ?: 0
        streamingContext?.seekTimeline(timeLine, 0, 1, 0)
        startSelectCoverImage()
    }

    /**
     * 绑定事件
     */
    private fun bindEvent() {
        //返回
        backButton.onSingleClick {
            this.finish()
        }

        //保存封面
        saveButton.onSingleClick {
            // A null timeline means initView never built one, so there is nothing to grab.
            if (timeLine == null) {
                return@onSingleClick
            }
            val imagePath = FileExtension.getTempDir()!!.path + File.separator + System.currentTimeMillis() + ".jpg"
            // The slider's millisecond value is converted to timeline units and capped just before
            // the end. With endTime 5,000,000 and the slider at 5000 ms, the grab time is
            // min(5,000,000, 4,999,999) = 4,999,999. If no bitmap comes back, nothing is written,
            // but the path is still used below.
            val grabImage: Bitmap? = streamingContext?.grabImageFromTimeline(timeLine, minOf(coverImageTime * 1000L, endTime - 1L), null)
            grabImage?.compressToFile(File(imagePath), 70)
            val isAvatar = intent.extras?.getBoolean(IS_AVATAR, false) ?: false
            //是头像编辑跳转过来的
            if (isAvatar) {
                mediaContent?.let {
                    uploadVideo(it, imagePath)
                }
            } else {
                // The caller receives the cover time in milliseconds and the temp JPEG path.
                val data = Intent()
                data.putExtra("coverTime", coverImageTime)
                data.putExtra("ImagePath", imagePath)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * 开始选择封面图片
     *
     */
    private fun startSelectCoverImage() {
        slideVideoLayout.show()
        slideVideoLayout.setCallback(object : SlideVideoLayout.SlideVideoMediaCallback {
            override fun onPrepared() {

            }

            override fun seekTo(msec: Int) {
                // Kept in milliseconds so the save button can reuse the last slider position.
                coverImageTime = msec
                streamingContext?.seekTimeline(timeLine, coverImageTime * 1000L, 1, 0)
            }
        })
        mediaContent?.let {
            // The slider runs from startTime (0) to the clip end in milliseconds, with its initial
            // position also at startTime.
            slideVideoLayout.initMedia(it.uploadVideo.localPath, it.width, it.height, startTime, (endTime / 1000).toInt(), startTime)
        }
        // The thumbnail row is filled in a posted runnable, which runs after the current message,
        // once the slider has been initialised.
        slideVideoLayout.post {
            getFrameImage(mediaContent?.uploadVideo?.localPath!!, 0)
        }
    }

    override fun generateThumbnailImageWith(time: Long): Bitmap? {
        // Frames are fetched at a height of 150 px, and the retriever keeps the aspect ratio. A
        // null retriever yields a null bitmap.
        return imageRetriever?.getFrameAtTimeWithCustomVideoFrameHeight(time, 150)
    }

    /**
     * 获取图片帧
     * @param mFilePath 文件路径
     * @param timeLineSeconds 起始时间
     */

    private fun getFrameImage(mFilePath: String, timeLineSeconds: Long) {
        // One thumbnail per 45 dp of screen width, e.g. 1080 px / 135 px = 8 items. With a
        // duration of 8,000,000 units, the items sit at 0, 1,000,000 … 6,000,000, and the last is
        // replaced by endTime - 1 = 7,999,999 so the row ends on the final frame.
        val itemCount = (getScreenWidth(this) / dpToPx(this, 45))
        val seconds = (timeLine?.duration ?: 0L) / itemCount
        repeat(itemCount) {
            val time = timeLineSeconds + it * seconds
            if (it == itemCount - 1) {
                selectVideoCoverAdapter?.addModel((endTime - 1).toFloat())
            } else {
                selectVideoCoverAdapter?.addModel(time.toFloat())
            }
        }
        selectVideoCoverAdapter?.notifyDataSetChanged()
    }

    /**
     * 页面销毁,清空时间线
     * */
    override fun onDestroy() {
        super.onDestroy()
        // The track is removed, then the timeline, and the field is nulled so no later seek or
        // grab touches a released timeline.
        timeLine?.removeVideoTrack(0)
        streamingContext?.removeTimeline(timeLine)
        timeLine = null
        imageRetriever?.release()
    }

    // 上传头像视频
    private fun uploadVideo(content: VideoContentModel, imagePath: String) {
        Log.i("MEDIA_CONTENT_TAG", "---------------------")
        Log.i("MEDIA_CONTENT_TAG", "获取本地视频.")
        val videoPath = content.uploadVideo.localPath
        Log.i("MEDIA_CONTENT_TAG", "avatarVideo path:$videoPath")
        Log.i("MEDIA_CONTENT_TAG", "image path:$imagePath")
        // Assigned inside the first flatMap and read by the second, because the avatar update
        // needs both the video id and the cover id.
        var videoId = ""
        //上传视频响应变换
        AlertLayout.attach(window).setMessage(R.string.upload_video_is_long_time).show()
        // The doOnError sits right after the video upload, so the upload-failure analytics only
        // fire for that stage; cover or avatar failures reach the subscribe error handler alone.
        val disposable = networkStore.commonService
                .fileUploadVideo(File(content.uploadVideo.localPath).asRequestBody("application/octet-stream".toMediaTypeOrNull()),720,720)
                .doOnError(UploadVideoErrorConsumer<Throwable>(videoPath, content))
                .flatMap(Function { videoUploadResultResult ->
                    val fileType = videoPath?.getExtensionName()?.toUpperCase(Locale.getDefault()) ?: "MP4"
                    // Success analytics are logged before the cover upload starts, using the same
                    // file-type rule as UploadVideoErrorConsumer.
                    SensorsFeedLog.uploadFiles("头像", "视频", fileType, content.width, content.height,
                            null, false, null, true, null
                    )
                    //获取服务上视频ID
                    videoUploadResultResult.data?.video?.videoId?.let { videoId = it }
                    Log.i("MEDIA_CONTENT_TAG", "开始上传封面.")
                    networkStore.commonService.fileUploadImage(File(imagePath).asRequestBody("application/octet-stream".toMediaTypeOrNull()))
                })
                .flatMap(Function { uploadImageResult ->
                    val imageId = uploadImageResult.data?.image?.imageId
                    Log.i("MEDIA_CONTENT_TAG", "开始发更新头像.")
                    // Builds the avatar id list from the cached local user, using deleteAvatarId
                    // and the new cover id; with no local user it is null.
                    val avatarImageIds = LocalStoreSettings.localUser.get()?.getAvatarImageIdsByReset(deleteAvatarId, imageId)
                    Log.i("MEDIA_CONTENT_TAG", "avatarVideo cover id:${imageId}")
                    Log.i("MEDIA_CONTENT_TAG", "avatarVideo cover ids:$avatarImageIds")
                    networkStore.userService.userAvatarMultiPro(avatarImageIds, videoId, imageId
                    )
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    SensorsUploadLog.uploadAvatar("上传", "视频", "编辑资料")
                    // Marking the local user info as changed lets other screens know their cached
                    // profile is stale.
                    LocalStore.setLocalUserInfoChanged(true)
                    Log.i("MEDIA_CONTENT_TAG", "onNext")
                    setResult(Activity.RESULT_OK)
                    finish()
                }, Consumer {
                    Log.i("MEDIA_CONTENT_TAG", "onError：$it")
                    AlertLayout.detach(window)
                    ResultErrorHandler.handle(it)
                }, Action {
                    Log.i("MEDIA_CONTENT_TAG", "onCompleted")
                    AlertLayout.detach(window)
                })
        // The subscription is handed to addDisposable rather than held in a field.
        addDisposable(disposable)
    }

    companion object {

        /**
         * Public so callers and the lazy field share one extra key.
         */
        const val DELETE_AVATAR_ID_KEY = "DELETE_AVATAR_ID_KEY"

        private const val IS_AVATAR = "IS_AVATAR"
        /**
         * Packs the content, delete id and avatar flag into extras and starts the screen for a
         * result. The caller gets RESULT_OK with cover extras in normal mode, or bare RESULT_OK
         * after an avatar upload.
         */
        fun start(activity: Activity, content: VideoContentModel, requestCode: Int, isAvatar: Boolean = false, deleteAvatarId: String? = null) {
            val startIntent = Intent(activity, VideoCoverSelectActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("VIDEO_MEDIA_CONTENT", content)
            bundle.putString(DELETE_AVATAR_ID_KEY, deleteAvatarId)
            bundle.putBoolean(IS_AVATAR, isAvatar)
            startIntent.putExtras(bundle)
            activity.startActivityForResult(startIntent, requestCode)
            // 动画
            BaseActivity.overridePendingTransition(activity, R.anim.activity_bottom_to_top_anim, R.anim.activity_nothing)
        }
    }

}
