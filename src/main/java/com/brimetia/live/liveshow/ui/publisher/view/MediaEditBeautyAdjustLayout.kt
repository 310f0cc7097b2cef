/*
 * A slide-in panel for tuning three beauty values (strength, whitening, reddening) with one shared
 * SeekBar. configCurrentMediaBeauty copies the caller's view model into a private working copy and
 * highlights the active tab. Tab clicks switch currentAdjustType and load that tab's stored value
 * into the SeekBar. SeekBar moves write into the matching field of the copy and notify the
 * listener. Confirm hides the panel and hands the copy to the listener, while cancel hides it,
 * notifies the listener and drops the copy; until a model is configured, clicks and moves only
 * change the UI.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.model.BeautyType
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditBeautyViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

class MediaEditBeautyAdjustLayout : CustomAnimationLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Working copy that all edits go into. It is null before configuration and after cancel, so
     * the caller's own object is never written by this view.
     */
    private var beautyViewModel: MediaEditBeautyViewModel? = null

    private var listener: MediaEditBeautyAdjustListener? = null

    private fun initView() {
        appInflate(R.layout.layout_media_edit_beauty_adjust, true)

        // 设置字体加粗
        findViewById<TextView>(R.id.strengthButton).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.whiteningButton).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.reddeningButton).paint.isFakeBoldText = true

        // 让SeekBar的进度条分割间隔为0
        findViewById<SeekBar>(R.id.beautyRangeSeekBar).splitTrack = false
        // Setting progress in code, as the tab handlers do, also fires onProgressChanged when the
        // value changes. Because fromUser is not checked, switching tabs writes that value back
        // and notifies the listener too.
        findViewById<SeekBar>(R.id.beautyRangeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val currentViewModel = beautyViewModel ?: return
                // The active type picks the field. With Whitening active and progress 40,
                // whiteningValue becomes 40 and the other two stay as they were.
                when(currentViewModel.currentAdjustType) {
                    BeautyType.Strength -> currentViewModel.strengthValue = progress
                    BeautyType.Whitening -> currentViewModel.whiteningValue = progress
                    BeautyType.Reddening -> currentViewModel.reddeningValue = progress
                    else -> {}
                }

                // The listener receives the same working-copy instance on every change, not a
                // snapshot.
                listener?.beautySeekBarProgressChange(currentViewModel)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) { }

            override fun onStopTrackingTouch(seekBar: SeekBar?) { }
        })

        // The type is set before the value is read, so the SeekBar shows this tab's value. Without
        // a working copy the type is not stored and the bar resets to 0.
        findViewById<TextView>(R.id.strengthButton).onSingleClick {
            beautyViewModel?.currentAdjustType = BeautyType.Strength
            clickStrengthButton(beautyViewModel?.strengthValue)
        }

        findViewById<TextView>(R.id.whiteningButton).onSingleClick {
            beautyViewModel?.currentAdjustType = BeautyType.Whitening
            clickWhiteningButton(beautyViewModel?.whiteningValue)
        }

        findViewById<TextView>(R.id.reddeningButton).onSingleClick {
            beautyViewModel?.currentAdjustType = BeautyType.Reddening
            clickReddeningButton(beautyViewModel?.reddeningValue)
        }

        // Confirm keeps the working copy, so it persists until the next configure or a cancel.
        findViewById<BottomConfirmAndCancelLayout>(R.id.confirmAndCancelLayout).setConfirmButtonClickEvent {
            hideLayout(View.Y)
            beautyViewModel?.let { listener?.confirmButtonClick(it) }
        }

        findViewById<BottomConfirmAndCancelLayout>(R.id.confirmAndCancelLayout).setCancelButtonClickEvent {
            executeCloseLayoutEvent()
        }
    }

    /**
     * Gives the chosen tab the first color and the other two the second, then moves the bar to the
     * stored value, or 0 when it is null. The three click methods differ only in which tab gets
     * the first color.
     */
    private fun clickStrengthButton(strengthValue: Int?) {
        findViewById<TextView>(R.id.strengthButton).setTextColor(0xFF404040.toInt())
        findViewById<TextView>(R.id.whiteningButton).setTextColor(0xFFC6C6C6.toInt())
        findViewById<TextView>(R.id.reddeningButton).setTextColor(0xFFC6C6C6.toInt())
        findViewById<SeekBar>(R.id.beautyRangeSeekBar).progress = strengthValue ?: 0
    }

    private fun clickWhiteningButton(whiteningValue: Int?) {
        findViewById<TextView>(R.id.strengthButton).setTextColor(0xFFC6C6C6.toInt())
        findViewById<TextView>(R.id.whiteningButton).setTextColor(0xFF404040.toInt())
        findViewById<TextView>(R.id.reddeningButton).setTextColor(0xFFC6C6C6.toInt())
        findViewById<SeekBar>(R.id.beautyRangeSeekBar).progress = whiteningValue ?: 0
    }

    private fun clickReddeningButton(reddeningValue: Int?) {
        findViewById<TextView>(R.id.strengthButton).setTextColor(0xFFC6C6C6.toInt())
        findViewById<TextView>(R.id.whiteningButton).setTextColor(0xFFC6C6C6.toInt())
        findViewById<TextView>(R.id.reddeningButton).setTextColor(0xFF404040.toInt())
        findViewById<SeekBar>(R.id.beautyRangeSeekBar).progress = reddeningValue ?: 0
    }

    fun setMediaEditBeautyAdjustListener(listener: MediaEditBeautyAdjustListener) {
        this.listener = listener
    }

    /**
     * A null model is ignored, and any previous working copy and UI state stay as they are.
     */
    fun configCurrentMediaBeauty(viewModel: MediaEditBeautyViewModel?) {
        if (viewModel == null) return

        beautyViewModel = MediaEditBeautyViewModel(strengthValue = viewModel.strengthValue, whiteningValue = viewModel.whiteningValue, reddeningValue = viewModel.reddeningValue, currentAdjustType = viewModel.currentAdjustType)

        // For any other type no tab is restyled and the SeekBar keeps its current position.
        when (viewModel.currentAdjustType) {
            BeautyType.Strength -> clickStrengthButton(viewModel.strengthValue)
            BeautyType.Whitening -> clickWhiteningButton(viewModel.whiteningValue)
            BeautyType.Reddening -> clickReddeningButton(viewModel.reddeningValue)
            else -> {}
        }
    }

    /**
     * The listener is notified before the copy is cleared. Later SeekBar callbacks then return
     * early until the next configure.
     */
    override fun executeCloseLayoutEvent() {
        hideLayout(View.Y)
        listener?.cancelButtonClick()

        beautyViewModel = null
    }

    interface MediaEditBeautyAdjustListener {
        fun cancelButtonClick()
        fun confirmButtonClick(beauty: MediaEditBeautyViewModel)
        fun beautySeekBarProgressChange(beauty: MediaEditBeautyViewModel)
    }
}
