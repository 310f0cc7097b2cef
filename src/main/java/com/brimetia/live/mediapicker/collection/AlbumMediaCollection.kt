/*
 * Loads one album's media for the picker grid through loader 2. onCreate sets the type and
 * callbacks, load passes the album and capture flag as loader args, and onCreateLoader hands them
 * to queryMedia. queryMedia filters by type and, for a real bucket, by bucket id. Because
 * initLoader keeps an existing loader and its args, showing another album needs onDestroy before
 * the next load.
 */
package com.brimetia.live.mediapicker.collection

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.database.MergeCursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.Album

/**
 * Loads the media of one album, newest first. With capture on, a camera row leads the cursor
 * (the picker's camera cell). The loader is the activity's, so a second collection on the same
 * activity shares the loaded cursor until onDestroy drops it.
 */
class AlbumMediaCollection(activity: FragmentActivity) : LoaderManager.LoaderCallbacks<Cursor> {

    interface AlbumMediaCallbacks {
        fun onAlbumMediaLoad(cursor: Cursor)
        fun onAlbumMediaReset()
    }

    private val context: Context = activity.applicationContext
    private val loaderManager = LoaderManager.getInstance(activity)
    private var callbacks: AlbumMediaCallbacks? = null
    private var mediaType = MediaActionType.ALL

    fun onCreate(mediaType: MediaActionType, callbacks: AlbumMediaCallbacks) {
        this.mediaType = mediaType
        this.callbacks = callbacks
    }

    fun onDestroy() {
        // Destroying the loader releases its cursor, and null callbacks make late results go
        // nowhere.
        loaderManager.destroyLoader(LOADER_ID)
        callbacks = null
    }

    fun load(album: Album?, enableCapture: Boolean) {
        val args = Bundle()
        // A null album, like the "all" album, means no bucket filter.
        args.putParcelable(ARGS_ALBUM, album)
        args.putBoolean(ARGS_ENABLE_CAPTURE, enableCapture)
        loaderManager.initLoader(LOADER_ID, args, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val album = args?.getParcelable<Album>(ARGS_ALBUM)
        // Missing args mean no camera row.
        val capture = args?.getBoolean(ARGS_ENABLE_CAPTURE) ?: false
        val type = mediaType
        return MediaQueryLoader(context) { queryMedia(it, type, album, capture) }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        callbacks?.onAlbumMediaLoad(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        callbacks?.onAlbumMediaReset()
    }

    companion object {
        /**
         * Differs from AlbumCollection's id 1, so both loaders can live in the same activity's
         * LoaderManager.
         */
        private const val LOADER_ID = 2
        private const val ARGS_ALBUM = "args_album"
        private const val ARGS_ENABLE_CAPTURE = "args_enable_capture"
        /**
         * Marks the camera row; it never clashes with a MediaStore _ID.
         */
        const val ITEM_ID_CAPTURE = -1L
        /**
         * The camera row is built on this same projection, so both parts of the merged cursor have
         * identical columns.
         */
        private val PROJECTION = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION)

        private fun queryMedia(context: Context, mediaType: MediaActionType, album: Album?, capture: Boolean): Cursor? {
            var selection = MediaQueryLoader.mediaTypeSelection(mediaType)
            var selectionArgs: Array<String>? = null
            if (album != null && !album.isAll) {
                // For example, album id "123" yields "… AND bucket_id=?" with the argument "123"
                // bound, not spliced into the SQL.
                selection += " AND ${AlbumCollection.COLUMN_BUCKET_ID}=?"
                selectionArgs = arrayOf(album.id)
            }
            val media = context.contentResolver.query(MediaQueryLoader.FILES_URI, PROJECTION, selection,
                selectionArgs, MediaQueryLoader.ORDER_NEWEST_FIRST)
            if (!capture) return media
            val captureRow = MatrixCursor(PROJECTION)
            // Read through Item.valueOf, this row gives id -1, null path and MIME type (neither
            // image nor video), and size and duration 0.
            captureRow.addRow(arrayOf<Any?>(ITEM_ID_CAPTURE, null, null, 0L, 0L))
            // The camera row is position 0, so every media position shifts by one; MergeCursor
            // skips a null cursor, leaving only the camera row.
            return MergeCursor(arrayOf(captureRow, media))
        }
    }
}
