/*
 * Binds a filter thumbnail: it rounds the container's corners, switches the stroke and label style
 * on itemSelected, then fills the image and label from the model's resource ids. Both style
 * branches set visibility, text colour and background, so a recycled holder shows only the current
 * state.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

class FilterViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is FilterViewModel) {
            // 5dp converted to pixels for this device, applied to all four corners on every bind.
            val cornerRadius = itemView.context.dpToPx(5)
            itemView.findViewById<RoundedFrameLayout>(R.id.filterContainerLayout).run {
                setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            }

            if (model.itemSelected) {
                itemView.findViewById<View>(R.id.selectedStrokeView).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.filterTextView).run {
                    setTextColor(0xFF404040.toInt())
                    setBackgroundResource(R.drawable.shape_select_filter_name_background_gradient)
                }
            } else {
                itemView.findViewById<View>(R.id.selectedStrokeView).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.filterTextView).run {
                    setTextColor(0xFFFFFFFF.toInt())
                    // Unselected labels get black passed through withAlpha(0.3f) as a plain
                    // colour, replacing the gradient drawable a selected bind may have set.
                    setBackgroundColor(0xFF000000.toInt().withAlpha(0.3f))
                }
            }

            itemView.findViewById<ImageView>(R.id.filterImageView).setImageResource(model.filterImageRes)
            // filterTextRes is a string resource id, resolved through the context.
            itemView.findViewById<TextView>(R.id.filterTextView).text = itemView.context.getString(model.filterTextRes)
        }
    }

    companion object {
        fun creator(parent: ViewGroup): FilterViewHolder {
            return FilterViewHolder(parent.appInflate(R.layout.view_holder_filter))
        }
    }

}
