/*
 * Recycler adapter for the media edit toolbar, which holds three row kinds: plain buttons, frames
 * and filters. The model classes registered in typeList line up with the view type numbers chosen
 * in onCreateViewHolder. Every holder is wired to viewHolderConfig for clicks.
 */
package com.brimetia.live.liveshow.ui.publisher.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.publisher.holder.ImageEditFrameViewHolder
import com.brimetia.live.liveshow.ui.publisher.holder.MediaEditButtonViewHolder
import com.brimetia.live.liveshow.ui.publisher.holder.MediaEditFilterViewHolder
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import com.brimetia.live.liveshow.ui.publisher.model.FrameViewModel
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditButtonViewModel

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class MediaEditButtonListAdapter : BaseRecyclerAdapter() {

    /**
     * Order sets the numbering: 0 is MediaEditButtonViewModel, 1 is FrameViewModel and 2 is
     * FilterViewModel.
     */
    init {
        typeList.add(MediaEditButtonViewModel::class.java)
        typeList.add(FrameViewModel::class.java)
        typeList.add(FilterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val viewHolder: BaseRecyclerViewHolder = when (viewType) {
            0 -> {
                MediaEditButtonViewHolder.creator(parent)
            }
            1 -> {
                ImageEditFrameViewHolder.creator(parent)
            }
            else -> {
                MediaEditFilterViewHolder.creator(parent)
            }
        }
        viewHolder.bindViewClickEvent(viewHolderConfig)
        return viewHolder
    }
}
