/*
 * Shows a nearby user who has set themselves hidden. The cell gets the same three-column sizing as
 * other nearby cells, the avatar is loaded asynchronously and shown only blurred, and the distance
 * text is set. The model is stored in the avatar's tag to tie each load callback to the bind that
 * started it.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.match.model.NearbyHideUserViewModel
import jp.wasabeef.blurry.Blurry
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.network.download.ImageLoader
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * @Description : 附近好友中，设置了隐藏的用户
 */
class NearbyHideUserViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is NearbyHideUserViewModel) {
            val context = itemView.context
            val itemWidth = ((screenWidth(context) - context.dpToPx(1) * 4) / 3)
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth / 3 * 4
            val loader = ImageLoader(context)
            val avatar = itemView.findViewById<ImageView>(R.id.nearbyHideUserAvatar)
            // Cleared first so that a recycled cell does not show the previous user's blurred
            // image while the new load is pending.
            avatar.setImageDrawable(null)
            // The callback compares this tag by identity. If the holder is rebound before the
            // bitmap arrives, the late result is dropped and does not overwrite the newer user.
            avatar.tag = model
            // Null or recycled bitmaps are skipped and the avatar view is left empty.
            // Otherwise the small square image is blurred before display.
            loader.loadImage(model.image, ImageSizeConstants.SQUARE_SMALL_SIZE.width) { bitmap ->
                if (bitmap == null || bitmap.isRecycled || avatar.tag !== model) return@loadImage
                // Blurry downsamples the bitmap by 2, blurs it with radius 25 off the main thread,
                // and then sets the result on the avatar.
                val blur = Blurry.with(itemView.context)
                        .radius(25)
                        .sampling(2)
                        .async()
                val blurCompose = blur.from(bitmap)
                blurCompose.into(avatar)
            }
            itemView.findViewById<TextView>(R.id.nearbyHideUserDistance).text = model.distance
        }
    }

    companion object {
        fun creator(parent: ViewGroup): NearbyHideUserViewHolder {
            return NearbyHideUserViewHolder(parent.appInflate(R.layout.view_holder_nearby_hide_user))
        }
    }
}
