/*
 * Binds a FrameViewModel to a shared name-and-icon button layout, showing the frame's name and
 * icon, and colors the name dark when the frame is selected. The companion creator inflates the
 * layout, and config resets the text, color, icon and background on each bind, so a recycled
 * holder keeps nothing from its previous item.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.model.FrameViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ImageEditFrameViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup): ImageEditFrameViewHolder {
            val view = parent.appInflate(R.layout.view_holder_media_edit_button)
            return ImageEditFrameViewHolder(view)
        }
    }

    override fun config(model: Any?) {
        // Any other model type leaves the views exactly as they were.
        if (model is FrameViewModel) {
            itemView.findViewById<TextView>(R.id.buttonNameTextView).paint.isFakeBoldText = true
            // Both branches set a color, so switching a recycled row between selected (dark gray)
            // and unselected (light gray) always updates the text.
            val textColor = if (model.itemSelected) 0xff404040.toInt() else 0xffC6C6C6.toInt()
            itemView.findViewById<TextView>(R.id.buttonNameTextView).setTextColor(textColor)
            itemView.findViewById<TextView>(R.id.buttonNameTextView).text =
                itemView.context.getString(model.frameNameRes)
            // The layout also holds an AHImageView icon; it is hidden so only the plain ImageView
            // shows the frame icon.
            itemView.findViewById<AHImageView>(R.id.buttonIconAHImageView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.buttonIconImageView)
                .setImageResource(model.frameIconRes)
            itemView.findViewById<ImageView>(R.id.buttonIconImageView)
                .setBackgroundResource(R.drawable.shape_white_bg_gray_stroke_thirty_six_corners)
        }
    }
}
