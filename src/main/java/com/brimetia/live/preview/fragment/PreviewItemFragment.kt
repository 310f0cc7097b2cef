/*
 * Shows one Item full screen, either as a zoomable image or as a video with a cover frame and play
 * and pause buttons. newInstance stores the Item and the feed-publish flag in the arguments, and
 * onViewCreated reads them back and calls setVideoState or setImageState, which record isVideo.
 * That flag later decides what resetImage and resetView act on, and both need the view to exist.
 * Play, pause, completion and image taps report to fullScreenState: true when playback starts,
 * false when it stops or ends, and null on an image tap outside feed-publish mode.
 */
package com.brimetia.live.preview.fragment

import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.publisher.activity.FeedPublishActivity
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.preview.view.PreviewVideoLayout
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getImageAttributes
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.util.loadImageWithSize
import quavarix.android.framework.view.widget.zoom.ZoomImageView

/**
 * Argument keys: newInstance writes the Item and the feed-publish flag under them, and the
 * fragment reads them back.
 */
private const val PREVIEW_FRAGMENT = "PreviewFragment"

private const val FEED_PUBLISH_PREVIEW = "FEED_PUBLISH_PREVIEW"

class PreviewItemFragment : BaseFragment() {

    /**
     * Filled from the arguments in onViewCreated; null before that or when no Item was passed.
     */
    var currentItem: Item? = null
    private var isVideo = false

    /**
     * Defaults to a no-op, so play, pause and taps still work when no host sets a callback.
     */
    private var fullScreenState: (isVideoStart: Boolean?) -> Unit = {}

    fun setFullScreenState(state: (isVideoStart: Boolean?) -> Unit) { fullScreenState = state }

    /**
     * Read from the arguments on first use; false when the arguments or the key are missing.
     */
    private val feedPublish: Boolean by lazy { arguments?.getBoolean(FEED_PUBLISH_PREVIEW) ?: false }

    companion object {
        fun newInstance(item: Item?, feedPublish: Boolean = false): PreviewItemFragment {
            return PreviewItemFragment().apply {
                val args = Bundle()
                args.putParcelable(PREVIEW_FRAGMENT, item)
                args.putBoolean(FEED_PUBLISH_PREVIEW, feedPublish)
                arguments = args
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? =
        container?.appInflate(R.layout.fragment_item_preview)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context none of the views are set up.
        context?.let {
            // Feed-publish previews get a transparent background so the host shows through; all
            // others get black.
            val backgroundColor = if (feedPublish) Color.TRANSPARENT else Color.BLACK
            requireView().findViewById<RelativeLayout>(R.id.previewContainerLayout).setBackgroundColor(backgroundColor)
            val item = arguments?.getParcelable<Item?>(
                PREVIEW_FRAGMENT
            ).apply {
                currentItem = this
            }
            // A null Item goes to setImageState, which then skips loading and only sets up the
            // zoom view.
            if (item?.isVideo == true)
                setVideoState(item)
            else setImageState(item)
        }
    }

    private fun setVideoState(item: Item) {
        isVideo = true
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).apply { visibility = View.VISIBLE }
        requireView().findViewById<ImageView>(R.id.playLayout).apply { visibility = View.VISIBLE }
        requireView().findViewById<ZoomImageView>(R.id.previewZoomImg).apply { visibility = View.GONE }
        requireView().findViewById<RelativeLayout>(R.id.previewVideoLayout).apply { visibility = View.VISIBLE }
        // setDataSource throws IllegalArgumentException for a null or invalid path; the catch then
        // also skips wiring the play and pause buttons.
        try {
            MediaMetadataRetriever().run {
                setDataSource(
                    item.data
                )
                // The cover is the sync frame closest to 1 microsecond; it can be null when no
                // frame can be read.
                val coverUrl = getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                item.data?.run {
                    requireView().findViewById<PreviewVideoLayout>(R.id.previewVideo)
                        .apply {
                            config(this@run, coverUrl)
                            // When playback ends, the host is told false and the controls go back
                            // to showing play.
                            this.setPlayComplete {
                                fullScreenState.invoke(false)
                                if (requireView().findViewById<ImageView>(R.id.playLayout) != null) {
                                    requireView().findViewById<View>(R.id.pauseLayout)
                                        .apply { visibility = View.GONE }
                                    requireView().findViewById<ImageView>(R.id.playLayout)
                                        .apply { visibility = View.VISIBLE }
                                }
                            }
                        }
                }
            }
            requireView().findViewById<ImageView>(R.id.playLayout).onSingleClick {
                videoPlay()
            }
            requireView().findViewById<View>(R.id.pauseLayout).onSingleClick {
                videoPause()
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    private fun setImageState(item: Item?) {
        isVideo = false
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).apply { visibility = View.GONE }
        item?.data?.run {
            // The loading mode depends on how the image's aspect ratio compares with the screen's
            val imageRatio = getImageAttributes(this).run { width / height.toFloat() }
            // e.g. a 1080x2340 screen gives about 0.46.
            val screenRatio = getScreenWidth(context!!) /
                    getScreenHeight(context!!).toFloat()
            requireView().findViewById<ZoomImageView>(R.id.previewZoomImg).apply {
                // The true branch is taken for a portrait image narrower than the screen or a
                // landscape image wider than the screen turned sideways. With the numbers above,
                // 0.5625 is not below 0.46, so the false branch loads it. A 1000x3000 image (0.33)
                // takes the true branch, and a square image never does.
                if ((imageRatio < 1 && imageRatio < screenRatio)
                    ||
                    (imageRatio > 1 && imageRatio > 1 / screenRatio)
                ) {
                    loadImageWithSize(
                        this,
                        this@run,
                        true,
                        R.color.app_transparent,
                        R.color.app_transparent
                    )
                } else loadImageWithSize(
                    this,
                    this@run,
                    false,
                    R.color.app_transparent,
                    R.color.app_transparent
                )
            }

        }

        // This runs even when the Item or its data is null, so the zoom view is then visible and
        // tappable with no image.
        requireView().findViewById<ZoomImageView>(R.id.previewZoomImg).apply {
            this.setScaleEndType(ZoomImageView.ScaleEndType.RecentStyle)
            this.setZoomImageMinScale(0.2f)
            requireView().findViewById<RelativeLayout>(R.id.previewVideoLayout)
                .apply { visibility = View.GONE }
            this.visibility = View.VISIBLE
            setOnSingleClick {
                // In feed-publish mode a tap backs out of a FeedPublishActivity host and does
                // nothing under any other host; otherwise the host gets null, which sets image
                // taps apart from the video play states.
                if (feedPublish) {
                    (activity as? FeedPublishActivity)?.onBackPressed()
                } else {
                    fullScreenState.invoke(null)
                }
            }
        }
    }

    private fun videoPlay() {
        // The host is told true before the play button is swapped for pause and the video is
        // started.
        fullScreenState.invoke(true)
        requireView().findViewById<ImageView>(R.id.playLayout)
            .apply { visibility = View.GONE }
        requireView().findViewById<View>(R.id.pauseLayout)
            .apply { visibility = View.VISIBLE }
        requireView().findViewById<PreviewVideoLayout>(R.id.previewVideo).start()
    }

    private fun videoPause() {
        fullScreenState.invoke(false)
        requireView().findViewById<ImageView>(R.id.playLayout)
            .apply { visibility = View.VISIBLE }
        requireView().findViewById<View>(R.id.pauseLayout)
            .apply { visibility = View.GONE }
        requireView().findViewById<PreviewVideoLayout>(R.id.previewVideo).pause()
    }


    /**
     * For a video, the play button and cover come back only if it was playing, and isPlaying
     * returning null counts as not playing; then the player is reset. For an image, only the zoom
     * is reset.
     */
    fun resetImage() {
        if (isVideo) {
            requireView().findViewById<PreviewVideoLayout>(R.id.previewVideo).apply {
                if (this.isPlaying() == true) {
                    requireView().findViewById<ImageView>(R.id.playLayout)
                        .apply { visibility = View.VISIBLE }
                    requireView().findViewById<View>(R.id.pauseLayout)
                        .apply { visibility = View.GONE }
                    requireView().findViewById<RelativeLayout>(R.id.coverLayout)
                        .apply { visibility = View.VISIBLE }
                }
                reset()
            }
        } else {
            requireView().findViewById<ZoomImageView>(R.id.previewZoomImg).apply {
                reset()
            }
        }
    }

    /**
     * Unlike resetImage, this hides every video control and the cover, or clears the image
     * drawable, instead of going back to the idle play state.
     */
    fun resetView() {
        if (isVideo) {
            requireView().findViewById<ImageView>(R.id.playLayout)
                .apply { visibility = View.GONE }
            requireView().findViewById<View>(R.id.pauseLayout)
                .apply { visibility = View.GONE }
            requireView().findViewById<RelativeLayout>(R.id.coverLayout)
                .apply { visibility = View.GONE }
            requireView().findViewById<PreviewVideoLayout>(R.id.previewVideo).resetView()
        } else {
            requireView().findViewById<ZoomImageView>(R.id.previewZoomImg).apply {
                setImageDrawable(null)
            }
        }
    }
}
