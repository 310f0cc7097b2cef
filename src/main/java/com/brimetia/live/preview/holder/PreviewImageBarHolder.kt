/*
 * Renders one thumbnail in the bottom preview strip from an Item's data with rounded corners, and
 * shows or hides a highlight background through isChecked.
 */
package com.brimetia.live.preview.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brimetia.live.liveshow.R
import com.brimetia.live.mediapicker.entity.Item
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.util.loadRoundedImage
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class PreviewImageBarHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        // Only Item models are drawn; any other model leaves the recycled view showing whatever it
        // held before.
        if (model is Item) {
            // Both color arguments are the transparent color, and the 4 dp corner radius is
            // converted to pixels for the current display density.
            itemView.findViewById<ImageView>(R.id.previewImageItemImageView).loadRoundedImage(model.data, R.color.app_transparent, R.color.app_transparent, itemView.context.dpToPx(4))
        }
    }

    companion object {
        fun creator(parent: ViewGroup): PreviewImageBarHolder {
            return PreviewImageBarHolder(parent.appInflate(R.layout.view_holder_preview_image_bar))
        }
    }

    var isChecked: Boolean = false
        set(value) {
            field = value
            if (value) {
                itemView.findViewById<View>(R.id.previewImageItemBg).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.previewImageItemBg).visibility = View.GONE
            }
        }
}
