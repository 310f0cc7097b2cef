/*
 * Opens the filter tab over the activity's content view and hides the other camera controls so
 * only the preview shows. When the tab closes, the controls come back and the left/right swipe
 * guide for filters is shown.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.ui.publisher.view.FilterTabLayout
import quavarix.android.framework.storage.LocalStoreSettings

internal class CameraActivityFilterClick(private val activity: CameraActivity) : (View?) -> Unit {
    override fun invoke(view: View?) {
        displayFilterTab(activity)
        activity.onlyShowPreviewView(true)
    }

    private fun displayFilterTab(activity: CameraActivity) {
        val viewGroup = activity.window.findViewById<ViewGroup>(android.R.id.content)
        // If no beauty skin level has been stored yet, level 1 is used.
        FilterTabLayout.display(activity, viewGroup, false, activity.currentFilterIndex, LocalStoreSettings.recordVideoBeautySkinLevel.value ?: 1) {
            activity.onlyShowPreviewView(false)
            activity.displayFilterGuideOfSwipeLeftAndRight()
        }
    }
}
