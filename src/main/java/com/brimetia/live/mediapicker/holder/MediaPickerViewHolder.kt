/*
 * Binds one grid cell for a media item. Images hide the duration label, and other items show it as
 * hours:minutes:seconds. A thumbnail is loaded from the item's data at a quarter of the screen
 * width. In multiple mode the cell also shows the check box and selection number, and dims items
 * that cannot be checked or are already checked.
 */
package com.brimetia.live.mediapicker.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.mediapicker.view.MediaCheckView
import java.util.Locale
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.util.loadThumbnail
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * MediaFile ViewHolder
 */
class MediaPickerViewHolder(itemView: View, private val isMultiple: Boolean) : BaseRecyclerViewHolder(itemView) {

    /**
     * Thumbnail size, equal to the cell height set in init; for example, 270 px on a 1080 px wide
     * screen.
     */
    private val width = itemView.context.screenWidth() / 4

    var item: Item? = null
        set(value) {
            field = value
            if (value != null) {
                if (value.isImage) {
                    itemView.findViewById<TextView>(R.id.durationTextView).visibility = View.INVISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.durationTextView).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.durationTextView).text = formatTimeToCountDown(value.duration.toInt())
                }
                // Only contentUri is checked for null; the thumbnail itself is loaded from data.
                if (value.contentUri != null) {
                    itemView.findViewById<ImageView>(R.id.mediaPickerImageView).loadThumbnail(value.data, width)
                }
                // In single mode initChecked is skipped, so the check box and overlay keep their
                // layout defaults.
                if (isMultiple) {
                    initChecked(item)
                }
            }
        }

    init {
        itemView.layoutParams.height = itemView.context.screenWidth() / 4
    }

    private fun initChecked(item: Item?) {
        if (item != null && item.isVideo) {
            itemView.findViewById<MediaCheckView>(R.id.mediaCheckView).visibility = View.GONE
        } else {
            itemView.findViewById<MediaCheckView>(R.id.mediaCheckView).visibility = View.VISIBLE
        }
        if (item != null && !item.canChecked) {
            itemView.findViewById<View>(R.id.mediaPickerAlpha).visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.mediaPickerAlpha).visibility = View.GONE
        }
        // Because this runs after the canChecked branch, a checked item stays dimmed even when it
        // can be checked.
        if (item?.checkedNum != null) {
            itemView.findViewById<MediaCheckView>(R.id.mediaCheckView).setCheckBoxNum(item?.checkedNum!!)
            itemView.findViewById<View>(R.id.mediaPickerAlpha).visibility = View.VISIBLE
        } else {
            itemView.findViewById<MediaCheckView>(R.id.mediaCheckView).resetView()
        }
    }

    /**
     * Takes milliseconds, and integer division drops the remainder; for example, 3,725,400 ms
     * gives 3725 s, shown as 01:02:05.
     */
    private fun formatTimeToCountDown(msec: Int): String = String.format(Locale.CHINA, "%02d:%02d:%02d", msec / 1000 / 3600, msec / 1000 % 3600 / 60, msec / 1000 % 60)

    companion object {
        fun creator(parent: ViewGroup, isMultiple: Boolean): MediaPickerViewHolder {
            return MediaPickerViewHolder(parent.appInflate(R.layout.recycler_item_media_picker, false), isMultiple)
        }
    }
}
