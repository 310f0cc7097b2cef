/*
 * Album identity is its id alone, and the name of the "all" album is chosen per media type.
 * Album.valueOf reads a row of AlbumCollection's cursor, and the parcel code carries the album
 * between screens with the fields in a fixed order.
 */
package com.brimetia.live.mediapicker.entity

import android.content.Context
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.brimetia.live.liveshow.R
import com.brimetia.live.mediapicker.collection.AlbumCollection
import com.brimetia.live.mediapicker.constants.MediaActionType
import java.io.Serializable

/**
 * A MediaStore bucket (folder) with its newest file as cover, or the "all media" album
 * (id ALBUM_ID_ALL) that AlbumCollection puts first.
 */
class Album(
    val id: String,
    val coverPath: String?,
    private val displayName: String?,
    var count: Long
) : Parcelable, Serializable {

    val isAll: Boolean get() = id == ALBUM_ID_ALL

    /**
     * True, for example, for the "all" album when no media matched (count 0).
     */
    val isEmpty: Boolean get() = count == 0L

    /** The camera cell counts as one more entry of the "all" album. */
    fun addCaptureCount() {
        // Changing count leaves equals and hashCode unaffected, since both use only the id.
        count++
    }

    fun getDisplayName(context: Context?, type: MediaActionType?): String? {
        // A bucket's own name is returned as stored and may be null.
        if (!isAll) return displayName
        return when (type) {
            // A null context gives a null name for the "all" album.
            MediaActionType.TakePhoto -> context?.getString(R.string.album_name_all_image)
            MediaActionType.VideoRecord -> context?.getString(R.string.album_name_all_video)
            else -> context?.getString(R.string.album_name_all)
        }
    }

    /**
     * Two loads of the same bucket are equal even when their counts or covers differ.
     */
    override fun equals(other: Any?): Boolean = other is Album && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the read order in CREATOR.createFromParcel.
        dest.writeString(id)
        dest.writeString(coverPath)
        dest.writeString(displayName)
        dest.writeLong(count)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * AlbumCollection writes this value into the bucket id column of its first row.
         */
        const val ALBUM_ID_ALL = "-1"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Album> {
            override fun createFromParcel(source: Parcel): Album =
                Album(source.readString() ?: ALBUM_ID_ALL, source.readString(), source.readString(), source.readLong())

            override fun newArray(size: Int): Array<Album?> = arrayOfNulls(size)
        }

        /** Reads the album row the cursor stands on (the columns AlbumCollection builds). */
        fun valueOf(cursor: Cursor): Album = Album(
            cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_BUCKET_ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_COVER_PATH)),
            cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_BUCKET_NAME)),
            cursor.getLong(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_COUNT))
        )
    }
}
