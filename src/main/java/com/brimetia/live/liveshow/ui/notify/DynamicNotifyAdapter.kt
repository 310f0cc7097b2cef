/*
 * Adapter for the notification list that maps four model classes to their view holders and wires
 * click handling onto each holder it creates.
 */
package com.brimetia.live.liveshow.ui.notify

import android.view.ViewGroup
import com.brimetia.live.liveshow.data.notify.model.AnnounceNotifyModel
import com.brimetia.live.liveshow.data.notify.model.DynamicNotifyModel
import com.brimetia.live.liveshow.data.notify.model.EmptyNotifyHolderModel
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class DynamicNotifyAdapter : BaseRecyclerAdapter() {

    /**
     * The view type numbers in onCreateViewHolder follow this insertion order (0 dynamic, 1
     * announce, 2 empty, 3 footer), so both must change together.
     */
    init {
        typeList.add(DynamicNotifyModel::class.java)
        typeList.add(AnnounceNotifyModel::class.java)
        typeList.add(EmptyNotifyHolderModel::class.java)
        typeList.add(FooterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return when (viewType) {
            0 -> DynamicNotifyHolder.creator(parent)
            1 -> AnnounceNotifyHolder.creator(parent)
            2 -> EmptyNotifyHolder.creator(parent)
            else -> FooterViewHolder.creator(parent)
        }.apply {
            // Each new holder receives viewHolderConfig for its click events.
            bindViewClickEvent(viewHolderConfig)
        }
    }
}
