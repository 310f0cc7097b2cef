/*
 * Wraps the cover-picking strip in a panel with confirm and cancel buttons and passes its results
 * to one listener. Each slider move is stored and forwarded as videoCoverTimeChange; confirm calls
 * hideLayout with View.Y and then reports the stored time, while cancel goes through
 * executeCloseLayoutEvent, which hides the same way and reports cancelButtonClick.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.brimetia.live.liveshow.R

import kotlinx.android.synthetic.main.layout_video_edit_choose_cover.view.*

import quavarix.android.framework.extension.appInflate

class VideoEditChooseCoverLayout : CustomAnimationLayout {

  private var listener: VideoEditChooseCoverListener? = null
  /**
   * Starts at 0, takes the configured currentTime and then changes on a drag, so confirming
   * without dragging reports the configured time.
   */
  private var selectCoverTimeOfMicrosecond: Long = 0

  constructor(context: Context): super(context) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
    initView()
  }

  private fun initView() {
    appInflate(R.layout.layout_video_edit_choose_cover, true)
    confirmAndCancelLayout.setConfirmButtonClickEvent {
      hideLayout(View.Y)
      listener?.confirmButtonClick(selectCoverTimeOfMicrosecond)
    }

    confirmAndCancelLayout.setCancelButtonClickEvent {
      executeCloseLayoutEvent()
    }

    videoCoverThumbnailLayout.setVideoCoverThumbnailChangeListener(object : VideoCoverThumbnailLayout.VideoCoverThumbnailChangeListener {
      override fun onChange(timeStampOfMicrosecond: Long) {
        selectCoverTimeOfMicrosecond = timeStampOfMicrosecond
        listener?.videoCoverTimeChange(timeStampOfMicrosecond)
      }
    })
  }

  fun setVideoEditChooseCoverListener(listener: VideoEditChooseCoverListener) {
    this.listener = listener
  }

  fun configVideoCoverData(path: String?, duration: Long, trimIn: Long, trimOut: Long, currentTime: Long) {
    // Set here because the strip's own setup places the slider without reporting a change, so the
    // stored value matches the slider's starting time.
    selectCoverTimeOfMicrosecond = currentTime
    videoCoverThumbnailLayout.configVideoCoverData(path, duration, trimIn, trimOut, currentTime)
  }

  /**
   * Overrides the base class hook; the cancel button reuses it so both paths hide the panel and
   * notify cancelButtonClick.
   */
  override fun executeCloseLayoutEvent() {
    hideLayout(View.Y)
    listener?.cancelButtonClick()
  }

  interface VideoEditChooseCoverListener {
    fun cancelButtonClick()
    fun videoCoverTimeChange(microsecond : Long)
    fun confirmButtonClick(microsecond: Long)
  }
}
