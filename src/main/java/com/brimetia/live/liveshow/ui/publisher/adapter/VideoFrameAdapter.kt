/*
 * Recycler adapter for a strip of video frames. Each VideoFrameHolder receives the item count, the
 * start and end paddings, and the thumbnail source.
 */
package com.brimetia.live.liveshow.ui.publisher.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.publisher.holder.VideoFrameHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class VideoFrameAdapter(val paddingStart: Int, val paddingEnd: Int, val listener: GeneratThumbnail) : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        // modelListCount() is read when each holder is created, so a holder keeps the count it was
        // built with.
        return VideoFrameHolder.creator(parent, modelListCount(), paddingStart, paddingEnd, listener).apply { bindViewClickEvent(viewHolderConfig) }
    }
}
