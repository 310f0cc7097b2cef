/*
 * Builds the picker's album list on a background loader. onCreate sets the media type and
 * callbacks, and loadAlbums starts loader 1. The loader runs queryAlbums and passes the finished
 * cursor to the callbacks. queryAlbums turns one newest-first scan of the files table into a
 * MatrixCursor with an "all" row followed by one row per bucket.
 */
package com.brimetia.live.mediapicker.collection

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.Album

/**
 * Loads the albums (MediaStore buckets) that hold media of the picker's type, newest first,
 * behind an "all media" album; each album row carries its newest file as cover and its count.
 */
class AlbumCollection(activity: FragmentActivity) : LoaderManager.LoaderCallbacks<Cursor> {

    interface AlbumCallbacks {
        fun onAlbumLoad(cursor: Cursor)
        fun onAlbumReset()
    }

    /**
     * The application context keeps the loader from holding on to the activity.
     */
    private val context: Context = activity.applicationContext
    private val loaderManager = LoaderManager.getInstance(activity)
    private var callbacks: AlbumCallbacks? = null
    /**
     * onCreate must run before loadAlbums; otherwise the query covers ALL types and the result
     * reaches no callbacks.
     */
    private var mediaType = MediaActionType.ALL

    /**
     * Only stored here for the caller, for example to restore the chosen album.
     */
    var currentSelection = 0
        private set

    fun onCreate(mediaType: MediaActionType, callbacks: AlbumCallbacks) {
        this.mediaType = mediaType
        this.callbacks = callbacks
    }

    fun loadAlbums() {
        // initLoader reuses an existing loader with this id and re-delivers its last cursor, so a
        // repeat call does not query again.
        loaderManager.initLoader(LOADER_ID, null, this)
    }

    fun setStateCurrentSelection(position: Int) {
        currentSelection = position
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Captured when the loader is created; a later onCreate does not change what an existing
        // loader queries.
        val type = mediaType
        return MediaQueryLoader(context) { queryAlbums(it, type) }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        callbacks?.onAlbumLoad(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        callbacks?.onAlbumReset()
    }

    companion object {
        private const val LOADER_ID = 1
        const val COLUMN_BUCKET_ID = MediaStore.Images.ImageColumns.BUCKET_ID
        const val COLUMN_BUCKET_NAME = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        const val COLUMN_COVER_PATH = "cover_path"
        const val COLUMN_COUNT = "count"

        private fun queryAlbums(context: Context, mediaType: MediaActionType): Cursor {
            val projection = arrayOf(COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME, MediaStore.MediaColumns.DATA)
            // Keyed by bucket id and kept in insertion order. Since rows come newest first, the
            // albums end up ordered by their newest file and the first path seen is the cover.
            val names = LinkedHashMap<String, Array<Any?>>()
            var cover: String? = null
            var total = 0L
            context.contentResolver.query(MediaQueryLoader.FILES_URI, projection,
                MediaQueryLoader.mediaTypeSelection(mediaType), null, MediaQueryLoader.ORDER_NEWEST_FIRST)?.use {
                while (it.moveToNext()) {
                    // Files without a bucket are skipped entirely and not counted in the total.
                    val bucketId = it.getString(0) ?: continue
                    val path = it.getString(2)
                    if (cover == null) cover = path
                    total++
                    val row = names.getOrPut(bucketId) { arrayOf(0L, bucketId, it.getString(1), path, 0L) }
                    row[4] = (row[4] as Long) + 1
                }
            }
            val albums = MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME, COLUMN_COVER_PATH, COLUMN_COUNT))
            // The "all" row has no name (Album.getDisplayName supplies it) and, with no media, a
            // null cover and count 0. For example, files in buckets A, B, A give all = 3, A = 2, B
            // = 1.
            albums.addRow(arrayOf<Any?>(-1L, Album.ALBUM_ID_ALL, null, cover, total))
            names.values.forEachIndexed { index, row ->
                row[0] = index.toLong()
                albums.addRow(row)
            }
            return albums
        }
    }
}
