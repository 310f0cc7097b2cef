/*
 * Runs one-time setup for the feed detail screen when a layout change is reported: it starts video
 * playback, registers a soft keyboard callback, optionally opens the keyboard on the comment
 * input, and optionally scrolls to comments. It then removes itself from detailRecyclerView, so
 * the steps run only once for a registration on that view.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.showSoftKeyboard

/**
 * 打开详情页后自动播放
 */
class AutoPlayLayoutChangeListener(private val activity: FeedDetailActivity, private val showInputMethod: Boolean) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {

        activity.feedVideoPlayHelper?.startPlayFeedVideo()

        // When the keyboard shows, the list scrolls and the blank overlay appears. When it hides,
        // the overlay goes away and the list takes focus, so the comment input loses it.
        activity.softKeyboardWatcher?.addKeyboardCallback { keyboardHeight, isVisible ->
            if (isVisible) {
                activity.smoothScrollToPosition()
                activity.findViewById<View>(R.id.blankAreaHideSoftKeyboardView).visibility = View.VISIBLE
            } else {
                activity.findViewById<View>(R.id.blankAreaHideSoftKeyboardView).visibility = View.GONE
                val detailRecyclerView = activity.findViewById<RecyclerView>(R.id.detailRecyclerView)

                detailRecyclerView.isFocusable = true
                detailRecyclerView.isFocusableInTouchMode = true

                detailRecyclerView.requestFocus()
            }
        }

        if (showInputMethod) {
            activity.showSoftKeyboard(activity.findViewById<EditText>(R.id.commentInputEditText))

            // Focus is requested in a posted runnable, so it runs after the current main-thread
            // work instead of during this layout callback.
            activity.findViewById<EditText>(R.id.commentInputEditText).post {
                activity.findViewById<EditText>(R.id.commentInputEditText).requestFocus()
            }
        }

        // This extra defaults to false, so without it no scroll happens here.
        if (activity.intent.getBooleanExtra("FeedDetailSeeMoreComment", false)) {
            activity.smoothScrollToPosition()
        }

        // Any exception during removal only prints a stack trace, so setup is never interrupted.
        try {
            activity.findViewById<RecyclerView>(R.id.detailRecyclerView).removeOnLayoutChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
