/*
 * Binds one inbox row for a session with an unmatched user. The creator inflates the row layout,
 * and config copies an InboxSessionModel's sender avatar, name, VIP badge, unread or exposure
 * marker, last message and send time into the row's views. Each toggled view gets its visibility
 * set on every bind, so a recycled row does not keep the previous session's state. Models of any
 * other type leave the row untouched.
 */
package com.brimetia.live.liveshow.ui.contact.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.inbox.model.InboxSessionModel
import com.brimetia.live.liveshow.extension.messageSendTimeFormat
import com.brimetia.live.liveshow.view.widget.VipImageView
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.formatCount
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 已经unMatch的 消息列表的 item
 */
class UnMatchSessionListViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        if (model is InboxSessionModel) {
            itemView.findViewById<AHImageView>(R.id.userPhotoImageView).appLoad(model.sender.avatarImage)

            itemView.findViewById<TextView>(R.id.userNameTextView).run {
                // The name is bold only while unread messages remain, and it is reset on each
                // bind, so a recycled row loses the bold once unread is zero or less.
                paint.isFakeBoldText = model.unread > 0
                text = model.sender.name
            }

            itemView.findViewById<VipImageView>(R.id.vipImageView).configUserVipIcon(
                model.sender.vip,
                model.sender.annualVip,
                null,
                VipImageView.VipIconPositionRef.Other
            )
            
            val signView: View = itemView.findViewById(R.id.exposureSignView)
            val countTextView = itemView.findViewById<TextView>(R.id.unReadCountTextView)
            // The unread count takes priority over the exposure marker: unread 3 with exposure
            // true shows only the count, and unread 0 with exposure true shows only the marker.
            when {
                model.unread > 0 -> {
                    signView.visibility = View.GONE
                    countTextView.run {
                        visibility = View.VISIBLE
                        text = model.unread.formatCount()
                    }
                }
                model.exposure -> {
                    signView.visibility = View.VISIBLE
                    countTextView.visibility = View.GONE
                }
                else -> {
                    signView.visibility = View.GONE
                    countTextView.visibility = View.GONE
                }
            }

            // A null and an empty message both hide the preview line rather than leaving a blank
            // line in the row.
            if (model.lastMessage.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.lastMessageTextView).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.lastMessageTextView).run {
                    visibility = View.VISIBLE
                    text = model.lastMessage
                }
            }

            itemView.findViewById<TextView>(R.id.messageSendTimeTextView).run {
                // The send time is bold on every bind, whatever the unread state.
                paint.isFakeBoldText = true
                text = model.updateTimeMillis.messageSendTimeFormat(itemView.context)
            }
        }
    }

    companion object {
        fun creator(parent: ViewGroup): UnMatchSessionListViewHolder {
            val itemView = parent.appInflate(R.layout.view_holder_unmatch_session_item)
            return UnMatchSessionListViewHolder(itemView)
        }
    }
}
