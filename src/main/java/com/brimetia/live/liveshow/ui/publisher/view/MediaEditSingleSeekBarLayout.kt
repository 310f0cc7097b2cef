package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate

/**
 * A panel with one 0..100 slider (volume, brightness, contrast, sharpen, filter intensity) and
 * cancel/confirm buttons. Each move is reported as it happens (so the preview follows); confirm
 * reports the value kept, cancel (or closing the panel) drops it.
 */
open class MediaEditSingleSeekBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CustomAnimationLayout(context, attrs, defStyleAttr) {

    interface MediaEditSingleSeekBarListener {
        fun singleSeekBarProgressChange(progress: Int)
        fun confirmButtonClick(progress: Int)
        fun cancelButtonClick()
    }

    private var listener: MediaEditSingleSeekBarListener? = null
    private val seekBar: SeekBar
    private val valueTextView: TextView

    init {
        appInflate(R.layout.layout_media_edit_single_seek_bar, true)
        seekBar = findViewById(R.id.singleSeekBar)
        valueTextView = findViewById(R.id.singleSeekBarValueTextView)
        seekBar.splitTrack = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                valueTextView.text = progress.toString()
                listener?.singleSeekBarProgressChange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        findViewById<BottomConfirmAndCancelLayout>(R.id.singleSeekBarConfirmLayout).apply {
            setConfirmButtonClickEvent {
                closeLayout()
                listener?.confirmButtonClick(seekBar.progress)
            }
            setCancelButtonClickEvent { executeCloseLayoutEvent() }
        }
    }

    fun setMediaEditSingleSeekBarListener(listener: MediaEditSingleSeekBarListener) {
        this.listener = listener
    }

    /** Shows the value the panel opens with (0 when there is none). */
    fun configSingleSeekBarLayout(progress: Int?) {
        seekBar.progress = progress ?: 0
        valueTextView.text = seekBar.progress.toString()
    }

    protected open fun closeLayout() {
        hideLayout(View.Y)
    }

    override fun executeCloseLayoutEvent() {
        closeLayout()
        listener?.cancelButtonClick()
    }
}
