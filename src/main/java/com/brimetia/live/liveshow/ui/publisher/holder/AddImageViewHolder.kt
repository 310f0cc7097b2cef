/*
 * Binds the add-image tile: config sizes an outer container and an inner view, taking the inner
 * height as width divided by the model's frameSize. startScaleYAnimation later animates that inner
 * height toward a new ratio using the measured size, so it assumes a bound, laid-out view.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.model.AddImageViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class AddImageViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is AddImageViewModel) {

            // The container gets this width plus getShadowSize, and the inner view gets it
            // unchanged.
            val imageWidth = ImageEditViewHolder.calculateImageWidth(itemView.context).toInt()

            itemView.findViewById<FrameLayout>(R.id.addImageContainerLayout).run {
                layoutParams.apply {
                    width = imageWidth + ImageEditViewHolder.getShadowSize(itemView.context)
                    height = ImageEditViewHolder.calculateFalseRecyclerViewHeight(itemView.context)
                }.also {
                    // Assigning layoutParams back, not only mutating them, makes the view request
                    // a new layout.
                    layoutParams = it
                }
            }
            
            itemView.findViewById<View>(R.id.addImageView).run {
                layoutParams.apply {
                    width = imageWidth
                    // For example, a width of 300 and a frameSize of 0.75 give a height of 400.
                    height = (imageWidth / model.frameSize).toInt()
                }.also {
                    layoutParams = it
                }
            }
        }
    }

    fun startScaleYAnimation(frameSize: Float) {
        // Runs from the current measured height to width / frameSize; the width itself is never
        // changed.
        ValueAnimator.ofInt(itemView.findViewById<View>(R.id.addImageView).height, (itemView.findViewById<View>(R.id.addImageView).width / frameSize).toInt()).apply {
            duration = 200L
            addUpdateListener {
                (it.animatedValue as? Int)?.let { _height ->
                    itemView.findViewById<View>(R.id.addImageView).run {
                        // Editing the params alone does not relayout, so each frame also calls
                        // requestLayout.
                        layoutParams.height = _height
                        requestLayout()
                    }
                }
            }
        }.start()
    }

    companion object {
        fun creator(parent: ViewGroup): AddImageViewHolder {
            return AddImageViewHolder(parent.appInflate(R.layout.view_holder_add_image))
        }
    }
}
