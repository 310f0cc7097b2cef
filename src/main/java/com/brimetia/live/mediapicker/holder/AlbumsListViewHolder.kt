/*
 * Binds one album row. Assigning an album sets the name text from the album and type, and loads
 * the cover image from the album's cover file path.
 */
package com.brimetia.live.mediapicker.holder

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.Album
import java.io.File
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.util.loadImage

/**
 * Album List cell item
 */
class AlbumsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Read only when album is assigned, so changing type afterwards does not redraw the shown
     * name.
     */
    var type = MediaActionType.ALL

    var album: Album? = null
        set(value) {
            field = value
            // A null album leaves the previous name and cover in place, because nothing is cleared
            // here.
            if (value != null) {
                itemView.findViewById<TextView>(R.id.filter_name_view)
                        .text = album?.getDisplayName(itemView.context, type)
                itemView.findViewById<ImageView>(R.id.filterIconView)
                        .loadImage(Uri.fromFile(File(album?.coverPath)))
            }
        }

    companion object {
        /**
         * Builds a holder from the album row layout inflated against parent.
         */
        fun creator(parent: ViewGroup): AlbumsListViewHolder = AlbumsListViewHolder(parent.appInflate(R.layout.album_item_layout, false))
    }

}
