/*
 * Shows a strip of video thumbnails under a pair of trim handles and converts between handle
 * pixels and timeline microseconds. configVideoTrimData is the entry point: it fills the strip
 * with the whole clip, sets a scale so that the shorter of the clip and the maximum duration fills
 * the screen width less both margins, then pads the strip and places the handles. Handle drags,
 * strip scrolling and the playhead setter all use that scale and the shared margin.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.secondToMicrosecond
import com.meicam.sdk.NvsMultiThumbnailSequenceView
import kotlinx.android.synthetic.main.layout_video_trim.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth

class VideoTrimLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(this, R.layout.layout_video_trim, true)
    }

    /**
     * This is the shortest allowed selection, three seconds in microseconds.
     * configVideoTrimHandleLayout turns it into a minimum pixel gap between the handles.
     */
    private val videoMinDuration = secondToMicrosecond(3)

    /**
     * This is the space kept free at each end of the strip. It is the strip's padding, the offset
     * used by getXFromTime and getTimeFromX, and it is subtracted from the screen width in
     * getPixelMicrosecond.
     */
    private val sequenceViewHorizontalMargin = dpToPx(context, 28)

    private fun configVideoTrimSequenceView() {
        val videoTrimSequenceView = findViewById<NvsMultiThumbnailSequenceView>(R.id.videoTrimSequenceView)
        videoTrimSequenceView.setStartPadding(sequenceViewHorizontalMargin)
        videoTrimSequenceView.setEndPadding(sequenceViewHorizontalMargin)
    }

    private fun configVideoTrimHandleLayout(pixelMicrosecond: Double, trimIn: Long, trimOut: Long) {

//        将滑动handle距离左右两边的距离适配sequence view
        val videoTrimHandleLayoutParams = videoTrimHandleLayout.layoutParams
        if (videoTrimHandleLayoutParams is RelativeLayout.LayoutParams) {
            // Subtracting the handle width puts each handle in the padding beside the thumbnails,
            // and the side layer views take the same width.
            val horizontalMargin = sequenceViewHorizontalMargin - videoTrimHandleLayout.handleWidth
            videoTrimHandleLayoutParams.marginStart = horizontalMargin
            videoTrimHandleLayoutParams.marginEnd = horizontalMargin
            leftLayerView.layoutParams.width = horizontalMargin
            rightLayerView.layoutParams.width = horizontalMargin
        }

//        设置最小裁剪时长，并刷新所选中的时间
        videoTrimHandleLayout.setMinDistanceBetweenHandle((videoMinDuration * pixelMicrosecond).toFloat())
        videoTrimHandleLayout.setSelectedLayerPosition(
            getXFromTime(trimIn),
            getXFromTime(trimOut))
        videoTrimHandleLayout.videoTrimHandleLayoutListener = object : VideoTrimHandleLayout.VideoTrimHandleLayoutListener {
            override fun onMoved(trimInX: Int, trimOutX: Int, currentX: Int) {
                // Handle pixels are converted back to microseconds before they reach the listener.
                // Events are dropped while no listener is set.
                listener?.modifyingVideoTrimTime(getTimeFromX(trimInX), getTimeFromX(trimOutX), getTimeFromX(currentX))
            }

            override fun endMove() {
                listener?.selectedVideoTrimTime()
            }

        }
    }

    fun configVideoTrimData(path: String?, duration: Long, trimIn: Long, trimOut: Long, videoMaxDuration: Long) {
        val pixelMicrosecond = getPixelMicrosecond(duration, videoMaxDuration)
        val sequenceDescArray = ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
        val sequenceDesc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
        sequenceDesc.mediaFilePath = path
        // The descriptor covers the whole file, from 0 to duration. trimIn and trimOut only
        // position the handles, not the thumbnails.
        sequenceDesc.trimIn = 0L
        sequenceDesc.trimOut = duration
        sequenceDesc.inPoint = 0L
        sequenceDesc.outPoint = duration
        sequenceDesc.stillImageHint = false
        sequenceDescArray.add(sequenceDesc)

        val videoTrimSequenceView = findViewById<NvsMultiThumbnailSequenceView>(R.id.videoTrimSequenceView)
        videoTrimSequenceView.setThumbnailSequenceDescArray(sequenceDescArray)
        videoTrimSequenceView.setPixelPerMicrosecond(pixelMicrosecond)
        videoTrimSequenceView.setThumbnailImageFillMode(1)

//        监听sequenceView滑动的距离刷新裁剪位置
        videoTrimSequenceView.setOnScrollChangeListenser { _, scrollX, _ ->
            videoTrimHandleLayout.setPositionLineXInLeft()
            // Scrolling moves the content under fixed handles, so scrollX is added to each handle
            // position before dividing by the scale. The playhead is reported at trimIn.
            val trimInTime = (videoTrimHandleLayout.leftPosition + scrollX) / pixelMicrosecond
            val trimOutTime = (scrollX + videoTrimHandleLayout.rightPosition) / pixelMicrosecond
            listener?.modifyingVideoTrimTime(trimInTime.toLong(), trimOutTime.toLong(), trimInTime.toLong())
        }

//        监听手动结束拖动事件
        videoTrimSequenceView.setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    listener?.selectedVideoTrimTime()
                }
            }

            // Returning false leaves the event to the sequence view, so the strip still scrolls.
            false
        }

        configVideoTrimSequenceView()
        // This runs after the scale and padding are set, because getXFromTime maps through the
        // sequence view.
        configVideoTrimHandleLayout(pixelMicrosecond, trimIn, trimOut)
    }

    private fun getPixelMicrosecond(duration: Long, videoMaxDuration: Long): Double {
        val screenWidth = screenWidth(context)
        //屏幕长度有效截取(需要去掉的长度为左右两端为了刚好裁剪doubleHandle宽度的预留空间)
        val effectiveWidth = screenWidth - (sequenceViewHorizontalMargin * 2)
        // 所有内容的像素密度
        return effectiveWidth / videoMaxDuration.coerceAtMost(duration).toDouble()
    }

    /**
     * Handle coordinates start at the left margin, so the strip's x is shifted by
     * sequenceViewHorizontalMargin. getTimeFromX adds that margin back.
     */
    private fun getXFromTime(timelinePos: Long): Int =
        videoTrimSequenceView.mapXFromTimelinePos(timelinePos) - sequenceViewHorizontalMargin

    private fun getTimeFromX(x: Int): Long =
        videoTrimSequenceView.mapTimelinePosFromX(x + sequenceViewHorizontalMargin)

//--------------------------------------------刷新播放进度--------------------------------------------

    fun setVideoPlayCurrentTime(currentTime: Long) {
        videoTrimHandleLayout.setPositionLineX(getXFromTime(currentTime))
    }

//--------------------------------------------设置Listener--------------------------------------------

    interface VideoTrimLayoutListener {

        //修改视频裁剪时间
        fun modifyingVideoTrimTime(trimIn: Long, trimOut: Long, currentTime: Long)
        //选中了视频裁剪时间
        fun selectedVideoTrimTime()
    }

    private var listener: VideoTrimLayoutListener? = null

    fun setVideoTrimLayoutListener(listener: VideoTrimLayoutListener) {
        this.listener = listener
    }

}
