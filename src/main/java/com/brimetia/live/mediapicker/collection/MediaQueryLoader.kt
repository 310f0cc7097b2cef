package com.brimetia.live.mediapicker.collection

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import com.brimetia.live.mediapicker.constants.MediaActionType

/**
 * A CursorLoader whose cursor is built off the main thread by [build] from MediaStore's files
 * table; the loader keeps watching the table and reloads on changes.
 */
internal class MediaQueryLoader(context: Context, private val build: (Context) -> Cursor?) :
    CursorLoader(context, MediaStore.Files.getContentUri("external"), null, null, null, null) {

    private val observer = ForceLoadContentObserver()

    override fun loadInBackground(): Cursor? = build(context)?.apply {
        count
        registerContentObserver(observer)
    }

    companion object {
        val FILES_URI = MediaStore.Files.getContentUri("external")

        /** Pictures for TakePhoto, videos for VideoRecord, both for ALL; empty files are left out. */
        fun mediaTypeSelection(mediaType: MediaActionType): String {
            val type = MediaStore.Files.FileColumns.MEDIA_TYPE
            val image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
            val video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            val types = when (mediaType) {
                MediaActionType.TakePhoto -> "$type=$image"
                MediaActionType.VideoRecord -> "$type=$video"
                MediaActionType.ALL -> "($type=$image OR $type=$video)"
            }
            return "$types AND ${MediaStore.MediaColumns.SIZE}>0"
        }

        const val ORDER_NEWEST_FIRST = MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
    }
}
