/*
 * Switches the camera from video to photo mode, but only while in video mode. If time has already
 * been recorded, the user must first confirm deleting the recorded clip.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.view.View
import android.widget.LinearLayout
import com.brimetia.live.liveshow.R

internal class CameraActivityTakePhotoClick(private val activity: CameraActivity) : (View?) -> Unit {
    override fun invoke(view: View?) {
        if (activity.videoRecord) {
            if (activity.itHasRecordTime()) {
                activity.popUpAlert(R.string.confirm_delete_already_recorded_clip, R.string.delete, null, {
                    activity.switchToTakePhoto()
                })
            } else {
                activity.switchToTakePhoto()
                // With nothing recorded, the switch happens at once: the video label is dimmed to
                // half opacity and the photo label is shown at full opacity to mark photo mode as
                // active.
                activity.findViewById<LinearLayout>(R.id.videoRecordLayout).run {
                    alpha = 0.5f
                }
                activity.findViewById<LinearLayout>(R.id.takePhotoLayout).run {
                    alpha = 1f
                }
            }
        }
    }
}
