/*
 * Renders the fixed header strip at the top of a chat with an unmatched user. The static creator
 * inflates the row layout and wraps it in this holder, and config fills the strip's single text
 * view from a string resource.
 */
package com.brimetia.live.liveshow.ui.contact.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.inbox.model.UnMatchIntroductionModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 已经Unmatch 用户的聊天的 头部说明条
 */
class UnMatchIntroductionViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        // The model's fields are never read; only its type decides whether the fixed text is set.
        if (model is UnMatchIntroductionModel) {
            itemView.findViewById<TextView>(R.id.unMatchMessageIntroduction).apply {
                text = itemView.context.getString(R.string.unmatch_message_introduction)
            }
        }
    }

    companion object {
        fun creator(parent: ViewGroup): UnMatchIntroductionViewHolder {
            val itemView = parent.appInflate(R.layout.view_holder_unmatch_introduction)
            return UnMatchIntroductionViewHolder(itemView)
        }
    }
}
