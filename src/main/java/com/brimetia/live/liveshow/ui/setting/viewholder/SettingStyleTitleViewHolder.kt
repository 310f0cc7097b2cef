/*
 * Shows a section title in the settings list, with an optional trailing icon chosen by the
 * `TitleViewModel`'s `showIcon` flag.
 */
package com.brimetia.live.liveshow.ui.setting.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.setting.viewmodel.TitleViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class SettingStyleTitleViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        if (model is TitleViewModel) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = model.title
            // The icon is set when the flag is true and cleared otherwise. Clearing it stops a
            // recycled row from keeping the icon from an earlier title.
            if (model.showIcon) {
                itemView.findViewById<ImageView>(R.id.titleAfterIconImageView).setImageResource(R.mipmap.aplus_logo)
            } else {
                itemView.findViewById<ImageView>(R.id.titleAfterIconImageView).setImageBitmap(null)
            }

        }
    }

    companion object {
        fun creator(parent: ViewGroup): SettingStyleTitleViewHolder {
            return SettingStyleTitleViewHolder(parent.appInflate(R.layout.view_holder_setting_style_title))
        }
    }
}
