/*
 * Provides a MediaStore files table for tests, held in an in-memory SQLite table. install
 * registers the provider for MediaStore.AUTHORITY. addImage and addVideo then write a real file
 * into the app's cache dir and insert its row through the ContentResolver via add. Every add
 * shares the companion's modified counter, so each later row gets a larger date_modified. Queries
 * pass the caller's selection and order straight to SQLite.
 */
package com.brimetia.live.mediapicker

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * MediaStore's files table for tests: a provider on the "media" authority over an in-memory
 * SQLite table, and helpers that write a real file and insert its row through the
 * ContentResolver, as the camera or a download would.
 */
class TestMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path makes an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null)
        // _id autoincrements, so each insert gets a fresh id, and insert appends that id to the
        // caller's uri.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT, _size INTEGER, " +
            "duration INTEGER, bucket_id TEXT, bucket_display_name TEXT, media_type INTEGER, date_modified INTEGER)")
        return true
    }

    /**
     * The uri is not consulted: every query reads the one files table, with projection, selection,
     * args and order passed through unchanged.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        db.query("files", projection, selection, args, null, null, order)

    /**
     * The id db.insert returns is appended to the uri given, e.g. the external files uri plus row
     * 3 gives that uri ending in /3.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("files", null, values))

    override fun getType(uri: Uri): String? = null
    /**
     * Deletes and updates change nothing and report zero rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int = 0

    companion object {
        /**
         * Shared by every add in the process and never reset, so date_modified keeps rising across
         * tests: the first row gets 1, the second 2.
         */
        private var modified = 0L

        fun install() {
            // add inserts through the app's resolver, so this registration must come before any
            // addImage or addVideo call.
            Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        }

        /** A width x height JPEG in album [bucket]; newer rows come first in the picker. */
        fun addImage(name: String, width: Int = 1080, height: Int = 1440, bucket: String = "Camera"): String {
            // The same name reuses the same file, but each call still inserts a new row.
            val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
            // Encodes an all-black image of the requested size as a real JPEG, so the file on disk
            // carries those dimensions.
            ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
            return add(file, "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0, bucket)
        }

        /** A 720x1280 video (its metadata as a player reads it). */
        fun addVideo(name: String, durationMs: Long, bucket: String = "Camera"): String {
            // The 2048 pattern bytes are not a playable video; the width, height and duration a
            // player reads come from the shadow retriever entries below, keyed by this absolute
            // path.
            val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(2048) { it.toByte() }) }
            ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
            ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")
            ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
            return add(file, "video/mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, durationMs, bucket)
        }

        /**
         * Returns the file's absolute path, the value stored in _data, which callers use to
         * identify the item.
         */
        private fun add(file: File, mime: String, type: Int, duration: Long, bucket: String): String {
            RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
                put("_data", file.absolutePath); put("mime_type", mime); put("_size", file.length()); put("duration", duration)
                // bucket_id is the album name's String.hashCode, so every row added with "Camera"
                // shares one id and display name.
                put("bucket_id", bucket.hashCode().toString()); put("bucket_display_name", bucket); put("media_type", type)
                // The pre-increment gives this row a date_modified one higher than any row before
                // it.
                put("date_modified", ++modified)
            })
            return file.absolutePath
        }
    }
}
