/*
 * Renders one filter choice in the media-edit list. `config` sets the label and its colour from
 * the selection flag, then loads the filter image. It shows a rounded, translucent black intensity
 * overlay only when the item is selected and is not the None type. Holders are built through
 * `creator`, which inflates the shared media-edit button layout.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import kotlinx.android.synthetic.main.view_holder_media_edit_button.view.*
import quavarix.android.framework.extension.dp2px
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class MediaEditFilterViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        // Any other model, including null, leaves the row's views exactly as the previous bind
        // left them.
        if (model is FilterViewModel) {
            val textPaint = itemView.buttonNameTextView.paint
            textPaint.isFakeBoldText = true
            // Selected items get the darker grey text and unselected ones the lighter grey; both
            // are fully opaque ARGB values.
            val textColor = if (model.itemSelected) 0xFF404040.toInt() else 0xFFC6C6C6.toInt()
            itemView.buttonNameTextView.setTextColor(textColor)
            itemView.buttonNameTextView.text = itemView.context.getString(model.filterTextRes)
            itemView.buttonIconImageView.visibility = View.GONE
            itemView.buttonIconAHImageView.appLoad(null, model.filterImageRes)
            // The overlay appears only for a selected VideoFx or Lut filter. Every other case sets
            // it to GONE, which also clears a recycled row that showed it before.
            if (model.checkFilterTypeIsNotOriginalImage()) {
                if (model.itemSelected) {
                    val drawable = GradientDrawable()
                    val colorWithAlpha = withAlpha(Color.BLACK,0.7f)
                    drawable.setColor(colorWithAlpha)
                    drawable.cornerRadius = itemView.context.dp2px(70).toFloat()
                    itemView.filterIntensityImageView.background = drawable
                    itemView.filterIntensityImageView.visibility = View.VISIBLE
                } else {
                    itemView.filterIntensityImageView.visibility = View.GONE
                }
            } else {
                itemView.filterIntensityImageView.visibility = View.GONE
            }
        }
    }

    companion object {
        fun creator(parent: ViewGroup) = MediaEditFilterViewHolder(
            parent.appInflate(
                R.layout.view_holder_media_edit_button
            )
        )
    }
}
