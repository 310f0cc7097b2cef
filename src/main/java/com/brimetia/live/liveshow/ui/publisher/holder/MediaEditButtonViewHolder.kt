/*
 * Binds a MediaEditButtonViewModel to the same button layout that ImageEditFrameViewHolder uses,
 * showing the button's name and icon. Unlike the frame holder, it has no selected state: the text
 * color is fixed and the icon sits on a different rounded white background.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditButtonViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class MediaEditButtonViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup): MediaEditButtonViewHolder {
            val view = parent.appInflate(R.layout.view_holder_media_edit_button)
            return MediaEditButtonViewHolder((view))
        }
    }

    override fun config(model: Any?) {
        if (model is MediaEditButtonViewModel) {
            itemView.findViewById<TextView>(R.id.buttonNameTextView).paint.isFakeBoldText = true
            itemView.findViewById<TextView>(R.id.buttonNameTextView)
                .setTextColor(0xff404040.toInt())
            itemView.findViewById<TextView>(R.id.buttonNameTextView).text =
                itemView.context.getString(model.buttonNameRes)
            // The shared layout's AHImageView icon is hidden so only the plain ImageView shows the
            // button icon.
            itemView.findViewById<AHImageView>(R.id.buttonIconAHImageView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.buttonIconImageView)
                .setImageResource(model.buttonIconRes)
            itemView.findViewById<ImageView>(R.id.buttonIconImageView)
                .setBackgroundResource(R.drawable.shape_white_bg_sixty_corners)
        }
    }
}
