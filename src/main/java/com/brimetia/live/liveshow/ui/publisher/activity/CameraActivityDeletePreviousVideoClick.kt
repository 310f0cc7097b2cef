/*
 * After the user confirms, deletes the most recently recorded clip, which is the last entry of
 * recordVideoParameterList, read at the moment of confirmation.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.view.View
import com.brimetia.live.liveshow.R

internal class CameraActivityDeletePreviousVideoClick(private val activity: CameraActivity) : (View?) -> Unit {
    override fun invoke(view: View?) {
        activity.popUpAlert(R.string.confirm_delete_the_previous_video, R.string.delete, null, {
            activity.deleteVideo(activity.recordVideoParameterList.lastIndex)
        })
    }
}
