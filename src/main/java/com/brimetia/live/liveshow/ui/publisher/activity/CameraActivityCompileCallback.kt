/*
 * Sends the camera timeline's compile progress to the on-screen progress dialog and hands the
 * finished video back to the caller. Progress values go to the dialog as they arrive. On finish,
 * the activity waits for the dialog's completion animation, then hides the dialog, sets the
 * result, clears the timeline and closes.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.view.ProgressBarDialog
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import java.io.File

class CameraActivityCompileCallback(private val activity: CameraActivity, private val videoFile: File) : NvsStreamingContext.CompileCallback {
    override fun onCompileFailed(timeline: NvsTimeline?) {
    }

    override fun onCompileFinished(timeline: NvsTimeline?) {
        // The result is set only inside the animation callback, so the activity stays open until
        // the completion animation ends.
        activity.findViewById<ProgressBarDialog>(R.id.progressBarDialog).completeProgressBarAnimation(R.string.complete) {
            activity.findViewById<ProgressBarDialog>(R.id.progressBarDialog).visibility = View.GONE
            val intent = Intent()
            intent.putExtra("IS_TAKE_PHOTO", false)
            intent.putExtra("MEDIA_PATH", videoFile.absolutePath)
            // With RESULT_FIRST_USER, IS_TAKE_PHOTO set to false and MEDIA_PATH, the caller learns
            // that the media is a video and where its file is.
            activity.setResult(Activity.RESULT_FIRST_USER, intent)
            activity.setPendingTransition(R.anim.activity_nothing, R.anim.fade_out)
            activity.removeTimeLine()
            activity.finish()
        }
    }

    /**
     * progress is the compile progress, passed straight to the bar.
     */
    override fun onCompileProgress(timeline: NvsTimeline?, progress: Int) {
        activity.findViewById<ProgressBarDialog>(R.id.progressBarDialog).setProgress(progress)
    }
}
