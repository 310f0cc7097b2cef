/*
 * Runs a video editing screen for one video file, played through the shared NvsStreamingManager in
 * a preview window sized to the video's shape. Slide-in panels let the user change the filter,
 * beauty, volume, cover frame and trim range, and each change is previewed live on the manager.
 * Confirming a panel stores the value in videoAttributeModel, and cancelling re-applies the stored
 * value to the engine. Save compiles the trimmed clip, grabs the first frame and the cover frame,
 * and passes the result to the host through VideoEditFragmentListener. Lifecycle callbacks stop
 * playback when the screen is hidden or stopped, and resume it when it comes back.
 */
package com.brimetia.live.liveshow.ui.publisher.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.secondToMicrosecond
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.feed.publish.UploadImageModel
import com.brimetia.live.liveshow.ui.feed.publish.UploadVideoModel
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.publisher.helper.NvsStreamingManager
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditBeautyViewModel
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditButtonViewModel
import com.brimetia.live.liveshow.ui.publisher.model.VideoAttributeViewModel
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditBeautyAdjustLayout
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditButtonListLayout
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditFilterListLayout
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditSingleSeekBarLayout
import com.brimetia.live.liveshow.ui.publisher.view.VideoEditChooseCoverLayout
import com.brimetia.live.liveshow.ui.publisher.view.VideoEditTrimTimeLayout
import kotlinx.android.synthetic.main.fragment_video_edit.*
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.storage.LocalStoreSettings
import kotlin.math.min

class VideoEditFragment : BaseFragment() {

    /**
     * Source video path, set from the arguments in onViewCreated or replaced by
     * againOpenFragmentAndUpdateData, and handed to the manager and to the trim and cover panels.
     */
    private var videoEditPath: String? = null
    private var listener: VideoEditFragmentListener? = null
    /**
     * The committed edit settings. They are created in initAllData, so anything that reads them
     * before onViewCreated has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var videoAttributeModel: VideoAttributeViewModel
    /**
     * Upper limit for the kept clip. If the stored constants or their videoMaxSeconds are null it
     * falls back to 30 seconds, then converts with secondToMicrosecond, the same unit that trim
     * times and timeLineDuration are compared in. Being lazy, it is read once per fragment
     * instance.
     */
    private val videoMaxDuration by lazy { (LocalStoreSettings.constantsResult.get() as ConstantsResult?)?.videoMaxSeconds.run { secondToMicrosecond(this ?: 30) } }

    companion object {
        private const val VIDEO_EDIT_PATH = "VIDEO_EDIT_PATH"

        fun newInstance(path: String, listener: VideoEditFragmentListener): VideoEditFragment {
            val fragment = VideoEditFragment()
            val argument = Bundle()
            argument.putString(VIDEO_EDIT_PATH, path)
            fragment.arguments = argument
            // The listener is kept in the field and taken from the host again in onAttach after
            // recreation. Every use goes through ?., so while it is null, close and save do nothing.
            fragment.listener = listener
            return fragment
        }
    }

    /**
     * Filter and beauty values being previewed but not yet confirmed. They are cleared on confirm
     * or cancel, and the live-window touch handler re-applies them on release.
     */
    private var tempFilterModel: FilterViewModel? = null
    private var tempBeautyModel: MediaEditBeautyViewModel? = null

    /**
     * After recreation the listener field set by newInstance is gone, so the parent fragment is
     * tried first, then the activity. If neither implements the interface, the listener stays
     * null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (listener == null) {
            listener = (parentFragment as? VideoEditFragmentListener) ?: (context as? VideoEditFragmentListener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_edit, container, false)
    }

    /**
     * The streaming context is initialised before anything touches the manager. initAllData runs
     * last because it builds the timeline, starts playback and may open the trim panel, all of
     * which rely on the listeners set above.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        NvsStreamingManager.shareInstance().initNvsStreamingContext(context)
        videoEditPath = arguments?.getString(VIDEO_EDIT_PATH)
        initTitleBarLayoutClickEvent()
        initVideoEditButtonListLayout()
        initVideoEditFilterListLayout()
        initVideoEditBeautyAdjustLayout()
        initVideoEditVolumeAdjustLayout()
        initVideoEditChooseCoverLayout()
        initVideoEditTrimTimeLayout()
        initNvsLiveWindowLongClickEvent()
        initAllData()
    }

    /**
     * Resets every edit to its default: the original-image filter, a fresh beauty model, and the
     * model's own defaults for volume, trim and cover. It then rebuilds the timeline for the
     * current path.
     */
    private fun initAllData() {
        videoAttributeModel = VideoAttributeViewModel(filter = FilterViewModel(R.mipmap.filter_original_image, R.string.original, false, null, FilterViewModel.FilterTypeEnum.None), beauty = MediaEditBeautyViewModel())
        initNvsTimelineAndPlayVideo()
    }

    /**
     * Lets the host reuse this fragment for another file. Previous edits are discarded, and the
     * view must already exist because the live window is resized.
     */
    fun againOpenFragmentAndUpdateData(path: String) {
        this.videoEditPath = path
        initAllData()
    }

    /**
     * The window is sized to the video's dimensions before the old timeline is removed and a new
     * one is built on that window. trimOut starts at the shorter of the timeline length and the
     * maximum, so the committed range never exceeds the limit.
     */
    private fun initNvsTimelineAndPlayVideo() {
        NvsStreamingManager.shareInstance().let { manager ->
            val videoSize = manager.getFileSize(videoEditPath)
            initLiveWindow(videoSize.x, videoSize.y)
            manager.removeTimeLine()
            manager.initVideoTimeLine(videoEditPath, videoEditLiveWindowExt)
            // Example: a 45-second timeline with a 30-second maximum gives trimOut = 30 s, and the
            // check below then opens the trim panel automatically.
            videoAttributeModel.trimOut = min(manager.timeLineDuration, videoMaxDuration)
            // When this callback fires, playback restarts from the trim panel's own start while
            // that panel is visible, and otherwise over the committed trimIn to trimOut range.
            manager.setPlaybackCallback {
                if (videoEditTrimTimeLayout.visibility == View.VISIBLE) {
                    videoEditTrimTimeLayout.startPlay()
                } else {
                    startPlayVideo()
                }
            }
            // The value this callback receives is forwarded as the current play time, but only
            // while the trim panel is visible.
            manager.setPlaybackCallback2 {
                if (videoEditTrimTimeLayout.visibility == View.VISIBLE) {
                    videoEditTrimTimeLayout.setVideoPlayCurrentTime(it)
                }
            }
            startPlayVideo()
            // The comparison is strict, so a video exactly as long as the maximum does not force
            // the trim panel open.
            if (manager.timeLineDuration > videoMaxDuration) {
                showVideoEditTrimTimeLayout()
            }
        }
    }

    /**
     * Landscape and square videos fill the screen width and take their height from the aspect
     * ratio, capped at 16:9. Example: a 1920x800 video on a 1080 px screen would get 450 px, but
     * its ratio of 2.4 exceeds 16:9, so it gets 1080*9/16 = 607. Multiplying before the integer
     * division keeps precision.
     */
    private fun initLiveWindow(videoWith: Int, videoHeight: Int) {
        var liveWindowWidth: Int
        var liveWindowHeight: Int
        if (videoWith >= videoHeight) {
            liveWindowWidth = getScreenWidth(context)
            liveWindowHeight = liveWindowWidth * videoHeight / videoWith
            if ((videoWith / videoHeight.toFloat()) > (16 / 9f)) {
                liveWindowHeight = liveWindowWidth * 9 / 16
            }
        } else {
            // The screen height only falls back to getScreenHeight when the activity, its window
            // or its decor view is null. A decor view that exists is used with whatever height it
            // reports.
            val screenHeight = (activity?.window?.decorView?.run {
                this.height
            }) ?: getScreenHeight(context)
            // Portrait videos take the available height minus 254 dp and the status bar, and
            // derive the width from the aspect ratio. A video narrower than 9:16 is widened to
            // 9:16. Example: 600x1600 at a height of 1500 gives 843 instead of 562, while 720x1280
            // is exactly 9:16 and is left unchanged.
            liveWindowHeight = screenHeight - dpToPx(context, 254) - getStatusBarHeight(context)
            liveWindowWidth = liveWindowHeight * videoWith / videoHeight
            if ((videoWith / videoHeight.toFloat()) < (9 / 16f)) {
                liveWindowWidth = liveWindowHeight * 9 / 16
            }
        }
        videoEditLiveWindowExt.layoutParams = FrameLayout.LayoutParams(liveWindowWidth, liveWindowHeight)
    }

    /**
     * Plays only the committed trim range.
     */
    private fun startPlayVideo() {
        NvsStreamingManager.shareInstance().startPlay(videoAttributeModel.trimIn, videoAttributeModel.trimOut)
    }

    /**
     * The cover time is first clamped into the trim range, so the cover frame comes from the kept
     * clip. Both frame images and the compile request are made at once, and the result is
     * delivered only after the completion animation ends.
     */
    private fun saveVideoEdit() {
        adjustSelectCoverImageTime()
        NvsStreamingManager.shareInstance().let { manager ->
            val firstVideoFrameImagePath = manager.generateImageFile(videoAttributeModel.trimIn)
            val selectCoverImagePath = manager.generateImageFile(videoAttributeModel.selectCoverImageTime)
            val compileVideoFilePath = manager.compileVideoFile(videoAttributeModel.trimIn, videoAttributeModel.trimOut)
            progressBarDialog.visibility = View.VISIBLE
            progressBarDialog.setUnFinishText(R.string.processing)
            manager.setCompileCallback({
                progressBarDialog.setProgress(it)
            }, {
                progressBarDialog.completeProgressBarAnimation(R.string.complete) {
                    progressBarDialog.visibility = View.GONE
                    // Integer division by 1000 turns the trim length into the reported duration,
                    // for example 17,000,000 - 2,000,000 → 15,000.
                    val trimVideoDuration = (videoAttributeModel.trimOut - videoAttributeModel.trimIn) / 1000
                    // The compiled file's dimensions are read only after compilation completes,
                    // and its x and y become the reported width and height.
                    val compileVideoSize = manager.getFileSize(compileVideoFilePath)
                    val videoContent = VideoContentModel(
                            UploadVideoModel(localPath = compileVideoFilePath),
                            UploadImageModel(localPath = firstVideoFrameImagePath),
                            UploadImageModel(localPath = selectCoverImagePath),
                            trimVideoDuration,
                            compileVideoSize.x,
                            compileVideoSize.y,
                            if (videoAttributeModel.filter.filterType != FilterViewModel.FilterTypeEnum.None) context?.getString(videoAttributeModel.filter.filterTextRes) else null,
                            videoAttributeModel.beauty,
                            videoEditPath
                    )
                    listener?.clickSaveButton(videoContent)
                }
            })
        }
    }

    /**
     * Tapping back leaves at once when nothing is edited, and otherwise asks for confirmation
     * first. Tapping the right option compiles and saves.
     */
    private fun initTitleBarLayoutClickEvent() {
        videoEditTitleBarLayout.setLeftOptionEvent { if (thisVideoIsEdited()) showCloseFragmentAlertDialog() else listener?.closeVideoEditFragment() }
        videoEditTitleBarLayout.setRightOptionEvent { saveVideoEdit() }
    }

    private fun initVideoEditButtonListLayout() {
        // Each button puts the title bar into edit state and opens its panel, seeded with the
        // currently committed value.
        videoEditButtonListLayout.chooseAdapterModels(false)
        videoEditButtonListLayout.setMediaEditButtonListListener(object : MediaEditButtonListLayout.MediaEditButtonListListener {
            override fun itemButtonClick(model: MediaEditButtonViewModel) {
                when (model.buttonType) {
                    MediaEditButtonViewModel.EditButtonEnum.Filter -> {
                        configTitleBarLayout(true, getString(R.string.filter))
                        videoEditFilterListLayout.showLayout(View.Y)
                        videoEditFilterListLayout.configCurrentMediaFilter(videoAttributeModel.filter)
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Beauty -> {
                        configTitleBarLayout(true, getString(R.string.edit_beauty))
                        videoEditBeautyAdjustLayout.showLayout(View.Y)
                        videoEditBeautyAdjustLayout.configCurrentMediaBeauty(videoAttributeModel.beauty)
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Volume -> {
                        configTitleBarLayout(true, getString(R.string.volume))
                        videoEditVolumeAdjustLayout.showLayout(View.Y)
                        videoEditVolumeAdjustLayout.configSingleSeekBarLayout(videoAttributeModel.volume)
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Cover -> {
                        configTitleBarLayout(true, getString(R.string.select_cover))
                        // Seeking to the stored cover time before the panel opens makes the
                        // preview show that frame.
                        NvsStreamingManager.shareInstance().seekTimeline(videoAttributeModel.selectCoverImageTime)
                        videoEditChooseCoverLayout.showLayout(View.Y)
                        videoEditChooseCoverLayout.configVideoCoverData(videoEditPath, NvsStreamingManager.shareInstance().timeLineDuration, videoAttributeModel.trimIn, videoAttributeModel.trimOut, videoAttributeModel.selectCoverImageTime)
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Trim -> showVideoEditTrimTimeLayout()
                    else -> {}
                }
            }
        })
    }

    /**
     * This is shared by the Trim button and by the automatic opening for over-long videos. The
     * maximum duration is passed along with the full length and the current range.
     */
    private fun showVideoEditTrimTimeLayout() {
        configTitleBarLayout(true, getString(R.string.video_trim))
        videoEditTrimTimeLayout.showLayout(View.Y)
        videoEditTrimTimeLayout.configVideoTrimData(videoEditPath, NvsStreamingManager.shareInstance().timeLineDuration, videoAttributeModel.trimIn, videoAttributeModel.trimOut, videoMaxDuration)
    }

    /**
     * Filter panel: each change is previewed live and remembered in tempFilterModel. Confirm
     * commits it to the model, and cancel re-applies the committed filter so the preview is
     * undone.
     */
    private fun initVideoEditFilterListLayout() {
        videoEditFilterListLayout.setMediaEditFilterListListener(object : MediaEditFilterListLayout.MediaEditFilterListListener {
            override fun confirmButtonClick(model: FilterViewModel) {
                tempFilterModel = null
                videoAttributeModel.filter = model
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }

            override fun cancelButtonClick() {
                tempFilterModel = null
                NvsStreamingManager.shareInstance().setFilterFx(videoAttributeModel.filter)
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }

            override fun modifyFilterEffect(model: FilterViewModel, isSetFilterIntensity: Boolean) {
                tempFilterModel = model
                NvsStreamingManager.shareInstance().setFilterFx(model, isSetFilterIntensity)
            }
        })
    }

    /**
     * Beauty panel, following the same pattern as the filter panel: a live preview with a temp
     * copy, commit on confirm and re-apply of the stored beauty on cancel.
     */
    private fun initVideoEditBeautyAdjustLayout() {
        videoEditBeautyAdjustLayout.setMediaEditBeautyAdjustListener(object : MediaEditBeautyAdjustLayout.MediaEditBeautyAdjustListener {
            override fun confirmButtonClick(model: MediaEditBeautyViewModel) {
                tempBeautyModel = null
                videoAttributeModel.beauty = model
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }

            override fun cancelButtonClick() {
                tempBeautyModel = null
                NvsStreamingManager.shareInstance().setBeautyFx(videoAttributeModel.beauty)
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }

            override fun beautySeekBarProgressChange(model: MediaEditBeautyViewModel) {
                tempBeautyModel = model
                NvsStreamingManager.shareInstance().setBeautyFx(model)
            }
        })
    }

    /**
     * Volume changes are applied live. Only confirm stores them, and cancel restores the stored
     * volume to the engine.
     */
    private fun initVideoEditVolumeAdjustLayout() {
        videoEditVolumeAdjustLayout.setMediaEditSingleSeekBarListener(object : MediaEditSingleSeekBarLayout.MediaEditSingleSeekBarListener {
            override fun singleSeekBarProgressChange(progress: Int) {
                NvsStreamingManager.shareInstance().setVideoVolume(progress)
            }

            override fun confirmButtonClick(progress: Int) {
                videoAttributeModel.volume = progress
                // A value of 0 switches the Volume button to the mute icon, and any other value
                // restores the normal icon.
                val iconRes = if (progress == 0) R.mipmap.icon_volume_mute else R.mipmap.icon_volume
                videoEditButtonListLayout.modifyVideoEditButtonItem({ btnModel -> btnModel.buttonType == MediaEditButtonViewModel.EditButtonEnum.Volume }, { btnModel -> btnModel.buttonIconRes = iconRes })
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }

            override fun cancelButtonClick() {
                NvsStreamingManager.shareInstance().setVideoVolume(videoAttributeModel.volume)
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }
        })
    }

    /**
     * Moving the cover slider only seeks the timeline. Confirm stores the chosen time, and both
     * confirm and cancel restart playback over the trim range.
     */
    private fun initVideoEditChooseCoverLayout() {
        videoEditChooseCoverLayout.setVideoEditChooseCoverListener(object : VideoEditChooseCoverLayout.VideoEditChooseCoverListener {
            override fun confirmButtonClick(microsecond: Long) {
                videoAttributeModel.selectCoverImageTime = microsecond
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
                startPlayVideo()
            }

            override fun cancelButtonClick() {
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
                startPlayVideo()
            }

            override fun videoCoverTimeChange(microsecond: Long) {
                NvsStreamingManager.shareInstance().seekTimeline(microsecond)
            }
        })
    }

    /**
     * Seeking and trimmed playback inside the panel are previews only. Confirm stores the new
     * range and re-clamps the cover time, but unlike cancel it does not call startPlayVideo here.
     */
    private fun initVideoEditTrimTimeLayout() {
        videoEditTrimTimeLayout.setVideoEditTrimTimeListener(object : VideoEditTrimTimeLayout.VideoEditTrimTimeListener {
            override fun confirmButtonClick(trimIn: Long, trimOut: Long) {
                videoAttributeModel.trimIn = trimIn
                videoAttributeModel.trimOut = trimOut
                adjustSelectCoverImageTime()
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }

            override fun cancelButtonClick() {
                videoEditButtonListLayout.showLayout(View.ALPHA)
                configTitleBarLayout(false)
                startPlayVideo()
            }

            override fun seekToTime(microsecond: Long) {
                NvsStreamingManager.shareInstance().seekTimeline(microsecond)
            }

            override fun playTheTrimmedVideo(trimIn: Long, trimOut: Long) {
                NvsStreamingManager.shareInstance().startPlay(trimIn, trimOut)
            }
        })
    }

    /**
     * The handler returns true for every event, so the window receives the full gesture, including
     * the release.
     */
    private fun initNvsLiveWindowLongClickEvent() {
        // While pressed, show the confirmed effects; on release, restore the ones being adjusted
        videoEditLiveWindowExt.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    NvsStreamingManager.shareInstance().let {
                        it.setFilterFx(videoAttributeModel.filter)
                        it.setBeautyFx(videoAttributeModel.beauty)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    NvsStreamingManager.shareInstance().let {
                        it.setFilterFx(tempFilterModel)
                        it.setBeautyFx(tempBeautyModel)
                    }
                }
            }
            true
        }
    }

    /**
     * The bounds are inclusive. Example: with a trim of 5–15 s, a cover at 15 s is kept, while one
     * at 16 s or 3 s is reset to 5 s.
     */
    private fun adjustSelectCoverImageTime() {
        if (videoAttributeModel.selectCoverImageTime < videoAttributeModel.trimIn || videoAttributeModel.selectCoverImageTime > videoAttributeModel.trimOut) {
            videoAttributeModel.selectCoverImageTime = videoAttributeModel.trimIn
        }
    }

    /**
     * The title defaults to empty, so leaving edit state clears it. Edit state hides the back
     * image and makes the right text invisible, and the normal state restores both, with the right
     * text set to "complete".
     */
    private fun configTitleBarLayout(isEditState: Boolean, title: String = "") {
        if (isEditState) {
            videoEditTitleBarLayout.setTitle(title)
            videoEditTitleBarLayout.setLeftOptionImageVisible(false)
            videoEditTitleBarLayout.setRightOptionText(null, visibility = View.INVISIBLE)
        } else {
            videoEditTitleBarLayout.setTitle(title)
            videoEditTitleBarLayout.setLeftOptionImageVisible(true)
            videoEditTitleBarLayout.setRightOptionText(getString(R.string.complete))
        }
    }

    /**
     * Returns true only if all five panels are closed and nothing needs confirming. Because &&
     * short-circuits, an open panel returns false without showing the dialog, and the dialog
     * appears only once every panel is closed.
     */
    fun closeVideoEditFragment(): Boolean {
        return (videoEditFilterListLayout.thisLayoutIsClosed() && videoEditBeautyAdjustLayout.thisLayoutIsClosed()
                && videoEditVolumeAdjustLayout.thisLayoutIsClosed() && videoEditChooseCoverLayout.thisLayoutIsClosed()
                && videoEditTrimTimeLayout.thisLayoutIsClosed() && isClearDataAndExit())
    }

    /**
     * Has a side effect: when the video is edited it shows the confirm dialog and returns false,
     * and closing then happens through the dialog's positive button.
     */
    private fun isClearDataAndExit(): Boolean {
        if (thisVideoIsEdited()) {
            showCloseFragmentAlertDialog()
            return false
        }
        return true
    }

    /**
     * The positive button asks the listener to close the screen, and the negative button only
     * dismisses the dialog.
     */
    private fun showCloseFragmentAlertDialog() {
        val builder = AlertDialogExtension.createBuilder(context)
                .setMessage(R.string.media_edit_back_alert)
                .setPositiveButton(R.string.continue_to_return) { _, _ -> listener?.closeVideoEditFragment() }
                .setNegativeButton(R.string.cancel, null)
        builder.createAndShow()
    }

    /**
     * Compares against the defaults: the original filter, the initial beauty, volume 50, cover
     * time 0, trimIn 0 and trimOut equal to the full timeline. A video longer than the maximum
     * therefore counts as edited from the start, since trimOut was clamped below its length.
     */
    private fun thisVideoIsEdited(): Boolean {
        return (videoAttributeModel.filter.checkFilterTypeIsNotOriginalImage() || videoAttributeModel.beauty.checkBeautyIsNotInitValue() || videoAttributeModel.volume != 50
                || videoAttributeModel.selectCoverImageTime != 0L || (videoAttributeModel.trimIn != 0L) || videoAttributeModel.trimOut != NvsStreamingManager.shareInstance().timeLineDuration)
    }

    private fun stopPlayVideo() {
        NvsStreamingManager.shareInstance().stopNvsStreamingContext()
    }

    /**
     * Playback resumes from the current position to trimOut only when the engine is stopped and
     * the cover panel is not showing, so a frame seeked for the cover is not played away.
     */
    private fun resumePlayVideo() {
        val manager = NvsStreamingManager.shareInstance()
        if (manager.checkCurrentStreamingEngineStateIsStop() && !videoEditChooseCoverLayout.isShowing) {
            NvsStreamingManager.shareInstance().startPlay(manager.timelineCurrentPosition, videoAttributeModel.trimOut)
        }
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment is not resumed, because onHiddenChanged already stopped it.
        if (!isHidden) {
            resumePlayVideo()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            stopPlayVideo()
        }
    }

    override fun onStop() {
        super.onStop()
        // isVisible is false for a hidden fragment, whose playback was already stopped in
        // onHiddenChanged.
        if (isVisible) {
            stopPlayVideo()
        }
    }

    /**
     * The host contract. closeVideoEditFragment is called when the user leaves, either directly or
     * after confirming the dialog. clickSaveButton receives the compiled clip, the first-frame and
     * cover images, the duration, the dimensions, the filter name and the beauty settings.
     */
    interface VideoEditFragmentListener {
        fun closeVideoEditFragment()
        fun clickSaveButton(videoContent: VideoContentModel)
    }
}
