/*
 * Adjusts the people-sound volume with a seek bar whose value is mirrored in a text view and
 * passed to peopleSoundAdjustListener. display builds the layout with a starting volume, shows it
 * in an AppDialog and returns it, so the caller can attach the listener afterwards.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.SeekBar
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_volume_adjustment.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AppDialog

class VolumeAdjustmentLayout : FrameLayout {

    constructor(context: Context, peopleSoundVolume: Float) : super(context) {
        initView(peopleSoundVolume)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    private fun initView(peopleSoundVolume: Float) {
        appInflate(this, R.layout.layout_volume_adjustment, true)

        // The Float volume is truncated, so 42.9 is shown and set as 42.
        peopleSoundVolumeTextView.text = "${peopleSoundVolume.toInt()}"
        // This is set before the change listener is attached, so the initial value is never
        // reported.
        peopleSoundSeekBar.progress = peopleSoundVolume.toInt()
        peopleSoundSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so progress changes made in code are reported too.
                peopleSoundAdjustListener?.invoke(progress)
                peopleSoundVolumeTextView.text = "$progress"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    var peopleSoundAdjustListener: ((volume: Int)->Unit)? = null

    companion object {

        fun <T: Activity> display(activity: T, peopleSoundVolume: Float, hideLayout: (() -> Unit)? = null): VolumeAdjustmentLayout {
            val volumeAdjustmentLayout = VolumeAdjustmentLayout(activity, peopleSoundVolume)
            AppDialog.fromWindow(activity.window)
                .setContent(volumeAdjustmentLayout, true)
                .withPosition(0)
                .setCoverColor(Color.TRANSPARENT)
                .bindSubViewClickEvent(mutableMapOf(R.id.volumeAdjustmentContainer to { _: AppDialog -> })).apply {
                    // Runs hideLayout when the dialog hides itself, and returns whether such a
                    // callback was supplied.
                    hideBySelfCallback = {
                        hideLayout?.invoke()
                        hideLayout != null
                    }
                }.show()

            return volumeAdjustmentLayout
        }
    }
}
