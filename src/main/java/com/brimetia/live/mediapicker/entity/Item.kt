/*
 * Item.valueOf reads a picker item from a row of AlbumMediaCollection's cursor, and equality rests
 * on id plus path. Its content Uri is chosen by MIME type. Only the media fields and showPosition
 * survive parcelling; the other selection fields start over as their defaults.
 */
package com.brimetia.live.mediapicker.entity

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import java.io.Serializable

/**
 * One picture or video of the MediaStore (or the camera's result). The picker's selection state
 * (album, checkedNum, showPosition, canChecked) travels with it. Two items are equal when they
 * name the same row and file.
 */
class Item(
    val id: Long,
    val mimeType: String?,
    val size: Long,
    /** milliseconds */
    val duration: Long,
    val data: String?
) : Parcelable, Serializable {

    /**
     * album, checkedNum and canChecked are not parcelled, so they reset to null, null and true on
     * the receiving side.
     */
    var album: Album? = null
    var checkedNum: Int? = null
    var showPosition: Int? = null
    var canChecked: Boolean = true

    val isImage: Boolean get() = MimeType.isImage(mimeType)
    val isVideo: Boolean get() = MimeType.isVideo(mimeType)

    val contentUri: Uri?
        get() = when {
            // For example, image/jpeg with id 42 gives the images table Uri ending in /42; the
            // camera row (id -1, null MIME type) falls to the files table.
            isImage -> ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            isVideo -> ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
            else -> ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id)
        }

    /**
     * Also compares the path, so the camera row (id -1, null path) equals only another camera row.
     */
    override fun equals(other: Any?): Boolean = other is Item && other.id == id && other.data == data

    override fun hashCode(): Int = 31 * id.hashCode() + (data?.hashCode() ?: 0)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(mimeType)
        dest.writeLong(size)
        dest.writeLong(duration)
        dest.writeString(data)
        // writeValue carries a null Int, which readValue returns as null.
        dest.writeValue(showPosition)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Item> {
            override fun createFromParcel(source: Parcel): Item =
                Item(source.readLong(), source.readString(), source.readLong(), source.readLong(), source.readString()).apply {
                    // Read in the same order as written; showPosition comes last.
                    showPosition = source.readValue(Int::class.java.classLoader) as Int?
                }

            override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
        }

        /** Reads the row the cursor stands on (the columns AlbumMediaCollection queries). */
        fun valueOf(cursor: Cursor): Item = Item(
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)),
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
        )
    }
}
