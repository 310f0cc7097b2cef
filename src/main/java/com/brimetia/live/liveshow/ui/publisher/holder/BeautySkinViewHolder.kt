/*
 * Binds a beauty-level chip: the model's level picks between showing a number and a ban icon, and
 * itemSelected picks a filled or outlined style for both. Every branch sets each property, so a
 * recycled holder keeps nothing from its previous item.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.model.BeautySkinViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class BeautySkinViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is BeautySkinViewModel) {
            // Level 0 alone shows the ban icon with empty text; any other value, null included,
            // hides the icon and prints the level, so null appears as the text null.
            if(model.level == null || model.level != 0) {
                itemView.findViewById<ImageView>(R.id.noSetBeautyImageView).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.beautyLevelTextView).text = "${model.level}"
            } else {
                itemView.findViewById<ImageView>(R.id.noSetBeautyImageView).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.beautyLevelTextView).text = ""
            }
            // Selected uses the yellow filled background with dark text and the black icon;
            // unselected uses the transparent stroked background with white text and the white
            // icon.
            if(model.itemSelected) {
                itemView.findViewById<TextView>(R.id.beautyLevelTextView).setBackgroundResource(R.drawable.shape_yellow_bg_thirty_corners)
                itemView.findViewById<TextView>(R.id.beautyLevelTextView).setTextColor(0xFF404040.toInt())
                itemView.findViewById<ImageView>(R.id.noSetBeautyImageView).setImageResource(R.mipmap.ban_black)
            } else {
                itemView.findViewById<TextView>(R.id.beautyLevelTextView).setBackgroundResource(R.drawable.shape_transparent_bg_thirty_corners_two_stroke)
                itemView.findViewById<TextView>(R.id.beautyLevelTextView).setTextColor(0xFFFFFFFF.toInt())
                itemView.findViewById<ImageView>(R.id.noSetBeautyImageView).setImageResource(R.mipmap.ban_white)
            }
        }
    }

    companion object {
        fun creator(parent: ViewGroup): BeautySkinViewHolder {
            return BeautySkinViewHolder(parent.appInflate(R.layout.view_holder_beauty))
        }
    }
}
