/*
 * Shows live-room chat as three row kinds, comment, system and gift messages, each holder built
 * with the current forActor setting.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.liveshow.viewholder.LiveCommentViewHolder
import com.brimetia.live.liveshow.ui.liveshow.viewholder.LiveGiftMessageViewHolder
import com.brimetia.live.liveshow.ui.liveshow.viewholder.LiveSystemMessageViewHolder
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.CommentMessageViewModel
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.GiftMessageViewModel
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.SystemMessageViewModel

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class LiveCommentAdapter : BaseRecyclerAdapter() {
    /**
     * Read only when a holder is created, so set it before rows are first laid out; holders
     * already made are not rebuilt when it changes.
     */
    var forActor = false

    /**
     * Order matches the viewType branches below: comment 0, system 1, gift 2.
     */
    init {
        typeList.add(CommentMessageViewModel::class.java)
        typeList.add(SystemMessageViewModel::class.java)
        typeList.add(GiftMessageViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        // No click events are bound here; any viewType above 1 gets a gift holder.
        return when (viewType) {
            //发送消息的用户信息
            0 -> LiveCommentViewHolder.creator(parent, forActor)
            //系统消息
            1 -> LiveSystemMessageViewHolder.creator(parent, forActor)
            //礼物消息
            else -> LiveGiftMessageViewHolder.creator(parent, forActor)
        }
    }
}
