/*
 * Binds an announcement notification row in a recycler list: the companion creator inflates the
 * item layout, and config fills it from an AnnounceNotifyModel. The sender's avatar, name and VIP
 * icon come from the model's fromUser. The time label comes from the age of createTime, and the
 * detail label comes from linkTitle and link. The read state picks the row background. Each view
 * property that config changes is set on both branches, so a recycled holder does not keep the
 * previous row's look.
 */
package com.brimetia.live.liveshow.ui.notify

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.notify.model.AnnounceNotifyModel
import com.brimetia.live.liveshow.util.formatHowLongAgoForNotify
import com.brimetia.live.liveshow.view.widget.VipImageView
import kotlinx.android.synthetic.main.recycler_item_announce_notify.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class AnnounceNotifyHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup): AnnounceNotifyHolder {
            return AnnounceNotifyHolder(parent.appInflate(R.layout.recycler_item_announce_notify))
        }
    }

    override fun config(model: Any?) {
        // Any other model type leaves the row untouched.
        if (model is AnnounceNotifyModel) {
            logLazy { "config AnnounceNotifyHolderAnnounceNotifyHolder" }
            val user = model.fromUser
            itemView.avatarImageView.appLoad(user.avatarImage)
            itemView.userName.text = user.name

            itemView.vipIconImageView.configUserVipIcon(user.vip, user.annualVip, null, VipImageView.VipIconPositionRef.Other)

            // Passes the elapsed milliseconds, so a notice created 90,000 ms ago is formatted from
            // 90000.
            itemView.timeTextView.text = formatHowLongAgoForNotify(System.currentTimeMillis() - model.createTime)

            if (model.linkTitle != null) {
                itemView.viewDetail.paint.isFakeBoldText = true
                itemView.viewDetail.text = model.linkTitle
            } else {
                itemView.viewDetail.paint.isFakeBoldText = false
                itemView.viewDetail.setText(R.string.notify_view_detail)
            }

            //link 不为空则显示
            if (model.link.isNullOrEmpty()) {
                itemView.viewDetail.visibility = View.GONE
            } else {
                itemView.viewDetail.visibility = View.VISIBLE
            }
            itemView.descriptionTextView.text = model.message

            val backgroundColor = if (model.unread) {
                //设未读则白色背景
                Color.WHITE
            } else {
                //设置已读则灰色背影
                0xFFF7F7F7.toInt()
            }
            itemView.setBackgroundColor(backgroundColor)
        }
    }
}
