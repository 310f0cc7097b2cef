package com.brimetia.live.mediapicker.view

import android.content.Context
import android.database.Cursor
import android.widget.TextView
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.Album

/**
 * Shows the name of the album chosen from the album cursor in a title view.
 */
class AlbumsSpinner(private val selectedView: TextView, private val albums: () -> Cursor?) {

    fun setSelection(context: Context?, position: Int, mediaType: MediaActionType) {
        val cursor = albums() ?: return
        if (cursor.moveToPosition(position)) {
            selectedView.text = Album.valueOf(cursor).getDisplayName(context, mediaType)
        }
    }
}
