/*
 * Wraps a VideoTrimLayout and keeps its own copy of the trim range, updated both from the strip's
 * move callback and from configVideoTrimData. Each move updates the length label and asks the
 * listener to seek. The strip's end-of-selection callback and startPlay both ask the listener to
 * play trimIn to trimOut. Confirm hands back the latest range, while cancel and the close event
 * report no range at all.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.brimetia.live.liveshow.R
import java.util.Locale
import quavarix.android.framework.extension.appInflate

/**
 * The video editor's trim panel: the trim strip, the length kept, and cancel/confirm. Moving a
 * handle seeks to it; letting go plays the part kept, again and again while the panel is open.
 */
class VideoEditTrimTimeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CustomAnimationLayout(context, attrs, defStyleAttr) {

    interface VideoEditTrimTimeListener {
        fun confirmButtonClick(trimIn: Long, trimOut: Long)
        fun cancelButtonClick()
        fun seekToTime(microsecond: Long)
        fun playTheTrimmedVideo(trimIn: Long, trimOut: Long)
    }

    private var listener: VideoEditTrimTimeListener? = null
    /**
     * These values are in microseconds, as the label's division by 1,000,000 shows. Both start at
     * 0, so the label reads 0.0s until data is configured.
     */
    private var trimIn = 0L
    private var trimOut = 0L
    private val trimLayout: VideoTrimLayout

    init {
        appInflate(R.layout.layout_video_edit_trim_time, true)
        trimLayout = findViewById(R.id.videoEditTrimLayout)
        trimLayout.setVideoTrimLayoutListener(object : VideoTrimLayout.VideoTrimLayoutListener {
            override fun modifyingVideoTrimTime(trimIn: Long, trimOut: Long, currentTime: Long) {
                // The range is stored before the label and the seek run, so both use the new
                // values.
                this@VideoEditTrimTimeLayout.trimIn = trimIn
                this@VideoEditTrimTimeLayout.trimOut = trimOut
                showTrimDuration()
                listener?.seekToTime(currentTime)
            }

            // Letting go of a handle starts playback of the selected range at once.
            override fun selectedVideoTrimTime() = startPlay()
        })
        findViewById<BottomConfirmAndCancelLayout>(R.id.trimTimeConfirmLayout).apply {
            setConfirmButtonClickEvent {
                hideLayout(View.Y)
                listener?.confirmButtonClick(trimIn, trimOut)
            }
            setCancelButtonClickEvent { executeCloseLayoutEvent() }
        }
    }

    fun setVideoEditTrimTimeListener(listener: VideoEditTrimTimeListener) {
        this.listener = listener
    }

    /**
     * The range is kept here as well as passed down, so confirming before any drag returns the
     * configured range unchanged.
     */
    fun configVideoTrimData(path: String?, duration: Long, trimIn: Long, trimOut: Long, videoMaxDuration: Long) {
        this.trimIn = trimIn
        this.trimOut = trimOut
        trimLayout.configVideoTrimData(path, duration, trimIn, trimOut, videoMaxDuration)
        showTrimDuration()
    }

    /** Plays the part kept (again); the editor calls it when playback reaches its end. */
    fun startPlay() {
        listener?.playTheTrimmedVideo(trimIn, trimOut)
    }

    fun setVideoPlayCurrentTime(microsecond: Long) {
        trimLayout.setVideoPlayCurrentTime(microsecond)
    }

    private fun showTrimDuration() {
        // Locale.US keeps a dot as the decimal separator. For example, trimIn 2,000,000 and
        // trimOut 9,500,000 give 7.5s.
        findViewById<TextView>(R.id.trimDurationTextView).text = String.format(Locale.US, "%.1fs", (trimOut - trimIn) / 1_000_000f)
    }

    /**
     * Both the cancel button and the close event end here.
     */
    override fun executeCloseLayoutEvent() {
        hideLayout(View.Y)
        listener?.cancelButtonClick()
    }
}
