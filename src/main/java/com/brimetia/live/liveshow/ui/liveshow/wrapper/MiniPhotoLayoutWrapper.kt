/*
 * Binds one popular-feed item into an inflated mini photo row. The row shows either a video player
 * or an image, sized to the screen width and the image's aspect ratio, along with the description.
 * creator builds the wrapper from a parent, config fills it, and hide returns the video player to
 * its cover.
 */
package com.brimetia.live.liveshow.ui.liveshow.wrapper

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.MiniProfilePopularFeed
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.ViewWrapper
import quavarix.android.framework.view.video.AlohaVideoLayout

class MiniPhotoLayoutWrapper(itemView: View) : ViewWrapper(itemView) {

    companion object {
        /**
         * Inflates layout_mini_photo against the container and wraps the resulting view.
         */
        fun creator(container: ViewGroup): MiniPhotoLayoutWrapper {
            return MiniPhotoLayoutWrapper(container.appInflate(R.layout.layout_mini_photo))
        }
    }

    /**
     * Only resets the video layout to its cover; the image view is left as is.
     */
    override fun hide() {
        itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).showCover()
    }

    /**
     * Models of any other type are ignored, so the row keeps whatever it showed before.
     */
    override fun config(model: Any) {
        if (model is MiniProfilePopularFeed) {
            // Width fills the screen less 10dp on each side, and height keeps the image's
            // height-to-width ratio: with 1020px of width and a 400x600 image, 600/400 × 1020
            // gives 1530px.
            var widthSize = itemView.context.screenWidth() - itemView.context.dpToPx(10) * 2
            var heightSize =
                ((model.image.height.toFloat() / model.image.width.toFloat()) * widthSize).toInt()

            // One params object with 10dp margins on all sides goes to whichever view is shown.
            val layoutParams = LinearLayout.LayoutParams(widthSize, heightSize)
            layoutParams.setMargins(
                itemView.context.dpToPx(10),
                itemView.context.dpToPx(10),
                itemView.context.dpToPx(10),
                itemView.context.dpToPx(10)
            )

            // video
            if (model.video != null) {
                itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).visibility = View.VISIBLE
                itemView.findViewById<AHImageView>(R.id.imageView).visibility = View.GONE
                itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).layoutParams =
                    layoutParams

                // All four corners get the same 5dp radius.
                val radius = itemView.context.dpToPx(5f)
                itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).setTopLeftRadius(radius)
                itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).setBottomLeftRadius(radius)
                itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).setTopRightRadius(radius)
                itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).setBottomRightRadius(radius)

                // The video is sized from the image's dimensions above, and the image is handed to
                // bind together with the video.
                itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).bind(
                    model.video,
                    model.image
                )

            } else {
                // image
                itemView.findViewById<AHImageView>(R.id.imageView).visibility = View.VISIBLE
                itemView.findViewById<AlohaVideoLayout>(R.id.videoLayout).visibility = View.GONE

                itemView.findViewById<AHImageView>(R.id.imageView).layoutParams = layoutParams
                itemView.findViewById<AHImageView>(R.id.imageView).appLoad(model.image)
            }

            // The description is set in both branches.
            itemView.findViewById<TextView>(R.id.textView).text = model.description
        }
    }
}
