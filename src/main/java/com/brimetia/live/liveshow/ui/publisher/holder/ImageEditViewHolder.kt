/*
 * Sizes, loads and animates one editable image inside a list item. The companion functions derive
 * sizes from screen metrics: a height from the screen minus fixed chrome, and a width fitted to a
 * 3:4 box plus a 12dp shadow margin. config applies these to the container, sets the image height
 * from the model's frameSize ratio, then loads the model path through Glide. The remaining methods
 * are called from outside to animate the height when the ratio changes, zoom the item in and out,
 * show or hide the trim-and-rotation icon, and set the image alpha.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.FloatRange
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.model.ImageEditViewModel
import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.navigationBarHeight
import quavarix.android.framework.extension.screenHeightPx
import quavarix.android.framework.extension.screenWidthPx
import quavarix.android.framework.glide.GlideApp
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ImageEditViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup): ImageEditViewHolder {
            val view = parent.appInflate(R.layout.view_holder_image_edit)
            return ImageEditViewHolder(view)
        }

        /**
         * Fits a 3:4 width-to-height box into the space left after 20dp above and below and 50dp
         * of side margins. If that space is narrower than 3:4, the full width is used; otherwise
         * the width is three quarters of the height. For example, width 1030 and height 1600 give
         * a ratio of 0.64, so 1030 is returned; with height 1200 the ratio is 0.86, so 900 is
         * returned.
         */
        fun calculateImageWidth(context: Context?): Float {

            val imageHeight =
                calculateFalseRecyclerViewHeight(context) - (dpToPx(
                    context,
                    20
                ) * 2)

            val screenWidthExceptLeftRightMargin = (screenWidthPx(context) - dpToPx(context, 50)).toFloat()

            val ratio = screenWidthExceptLeftRightMargin / imageHeight

            val finalWidth = if (ratio < 0.75f) {
                screenWidthExceptLeftRightMargin
            } else {
                imageHeight.toFloat() * 3 / 4
            }

            return finalWidth
        }

        /**
         * Uses the screen height minus Size.instance.statusBarHeight as the base when the status
         * bar height is positive, otherwise the screen height. Then subtracts 214dp and the
         * navigation bar height.
         */
        fun calculateFalseRecyclerViewHeight(context: Context?): Int {
            val statusBarHeight = Size.instance.statusBarHeight
            val height: Int = if (statusBarHeight > 0) {
                screenHeightPx(context) - statusBarHeight
            } else {
                screenHeightPx(context)
            }
            // Example at density 3: a 2400px screen with an 80px status bar and a 120px navigation
            // bar gives 2400 - 80 - 642 - 120 = 1558.
            return height - dpToPx(context, 214) - context.navigationBarHeight()
        }

        /**
         * This is the same total width that config assigns to the container: the image width plus
         * the shadow margin.
         */
        fun calculateImageEditViewHolderWidth(context: Context?) =
            calculateImageWidth(context) + getShadowSize(context)

        fun getShadowSize(context: Context?): Int = dpToPx(context, 12)
    }

    /**
     * Keeps the current Glide target so a rebind can clear it before starting a new load. Without
     * this, a late result for the old model could land in the reused view.
     */
    private var imageTarget: SimpleTarget<Drawable>? = null

    override fun config(model: Any?) {
        if (model is ImageEditViewModel) {

            val width =
                calculateImageWidth(itemView.context).toInt()

            val params = itemView.findViewById<FrameLayout>(R.id.imageEditContainerLayout).layoutParams

            // The container is wider than the image by the shadow size, and it takes the full
            // recycler height.
            params.width = width + getShadowSize(itemView.context)

            params.height =
                calculateFalseRecyclerViewHeight(itemView.context)
            itemView.findViewById<FrameLayout>(R.id.imageEditContainerLayout).layoutParams = params


            val imageParams = itemView.findViewById<ImageView>(R.id.imageEditImageView).layoutParams.apply {
                this.width = width
                // frameSize acts as a width-to-height ratio: a width of 900 with frameSize 0.75
                // gives a height of 1200.
                this.height = ((width) / (model.frameSize)).toInt()
            }
            itemView.findViewById<ImageView>(R.id.imageEditImageView).layoutParams = imageParams

            imageTarget?.let { GlideApp.with(itemView.context).clear(it) }
            imageTarget = GlideApp.with(itemView.context)
                .load(model.path)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        itemView.findViewById<ImageView>(R.id.imageEditImageView)
                            .setImageDrawable(resource)
                    }
                })
        }
    }

    /**
     * Half the height difference between the container and the image. It reads measured heights,
     * so it is 0 before the first layout pass.
     */
    val imageViewPaddingBottom: Int
        get() {
            return (itemView.findViewById<FrameLayout>(R.id.imageEditContainerLayout).height - itemView.findViewById<ImageView>(
                R.id.imageEditImageView
            ).height) / 2
        }

    /**
     * Over 200ms, animates the image height from its current value to width / frameSize while
     * leaving the width unchanged. Each frame writes the new height into the layout params and
     * requests a layout, because changing the params alone does not remeasure the view.
     */
    fun startScaleYAnimation(frameSize: Float) {
        val valueAnimator = ValueAnimator.ofInt(
            itemView.findViewById<ImageView>(R.id.imageEditImageView).height,
            (itemView.findViewById<ImageView>(R.id.imageEditImageView).width / frameSize).toInt()
        )
        valueAnimator.duration = 200
        valueAnimator.addUpdateListener {
            // ofInt produces Int values; the safe cast simply skips any frame whose value is not
            // an Int.
            val height = it.animatedValue as? Int
            if (height != null) {
                itemView.findViewById<ImageView>(R.id.imageEditImageView).layoutParams.apply {
                    this.height = height
                }
                itemView.findViewById<ImageView>(R.id.imageEditImageView).requestLayout()
            }
        }
        valueAnimator.start()
    }


    fun configTrimAndRotationImageView(visibility: Int) {
        itemView.findViewById<ImageView>(R.id.imageTrimAndRotationImageView).visibility = visibility
    }

    /**
     * Over 200ms, scales the whole item to 1.2x and fades the image to 0.7 alpha together.
     * endZoomAnimation runs exactly the reverse values, so the two calls are meant to pair.
     */
    fun startZoomAnimation() {
        val animatorSet = AnimatorSet()

        val scaleXAnimator = ObjectAnimator.ofFloat(itemView, View.SCALE_X, 1.0f, 1.2f)
        val scaleYAnimator = ObjectAnimator.ofFloat(itemView, View.SCALE_Y, 1.0f, 1.2f)
        val alphaAnimator = ObjectAnimator.ofFloat(
            itemView.findViewById<ImageView>(R.id.imageEditImageView),
            View.ALPHA,
            1.0f,
            0.7f
        )

        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator)
        animatorSet.duration = 200
        animatorSet.start()
    }

    fun endZoomAnimation() {
        val animatorSet = AnimatorSet()

        val scaleXAnimator = ObjectAnimator.ofFloat(itemView, View.SCALE_X, 1.2f, 1.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(itemView, View.SCALE_Y, 1.2f, 1.0f)
        val alphaAnimator = ObjectAnimator.ofFloat(
            itemView.findViewById<ImageView>(R.id.imageEditImageView),
            View.ALPHA,
            0.7f,
            1.0f
        )

        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator)
        animatorSet.duration = 200
        animatorSet.start()

        // The trim-and-rotation icon reappears as soon as the reverse animation starts, not when
        // it finishes.
        configTrimAndRotationImageView(View.VISIBLE)
    }

    fun configImageAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float){
        // Sets alpha immediately; a zoom animation still running on this view's alpha will
        // overwrite it on its next frame.
        itemView.findViewById<ImageView>(R.id.imageEditImageView).alpha = alpha
    }
}
