/*
 * Binds a quick-message string to a row that shows either an emoji image or plain text, choosing
 * by whether toEmoJi maps the string to a drawable resource.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.match.viewmodel.toEmoJi
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * @Description : 快捷消息
 */
class MatchQuickMessageViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        if (model is String) {
            // toEmoJi gives -1 when the string has no emoji resource; any other value is used
            // directly as the drawable id.
            if (model.toEmoJi() != -1) {
                (itemView.findViewById<ImageView>(R.id.imageMessageView)).setImageResource(
                    model.toEmoJi()
                )
                // Each branch clears the other view, so a recycled row never shows an old text
                // next to a new image, or the reverse.
                itemView.findViewById<TextView>(R.id.textMessageView).text = ""
            } else {
                itemView.findViewById<TextView>(R.id.textMessageView).text = model
                itemView.findViewById<ImageView>(R.id.imageMessageView).setImageDrawable(null)
            }
        }
    }

    companion object {
        fun creator(parent: ViewGroup): MatchQuickMessageViewHolder {
            return MatchQuickMessageViewHolder(
                parent.appInflate(
                    R.layout.view_holder_match_quick_message
                )
            )
        }
    }
}
