/*
 * Holds the camera cell of the picker grid. The cell's height is set to a quarter of the screen
 * width, its label is drawn fake bold, and clickable shows or hides a dimming overlay.
 */
package com.brimetia.live.mediapicker.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * Take a photo ViewHolder
 */
class CameraViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    var clickable: Boolean = true
        set(value) {
            field = value
            // False shows the mediaPickerAlpha overlay over the cell. This setter only changes the
            // overlay's visibility and does not block clicks itself.
            itemView.findViewById<View>(R.id.mediaPickerAlpha).visibility = if (value) View.GONE else View.VISIBLE
        }

    companion object {
        fun creator(parent: ViewGroup): CameraViewHolder = CameraViewHolder(parent.appInflate(R.layout.recycler_item_camera, false))
    }

    init {
        // Square cell: a quarter of the screen width
        itemView.layoutParams.height = itemView.context.screenWidth() / 4
        val textView = itemView.findViewById<TextView>(R.id.textView)
        // Fake bold thickens the stroke of the current typeface instead of switching fonts.
        textView.paint.isFakeBoldText = true
    }

}
