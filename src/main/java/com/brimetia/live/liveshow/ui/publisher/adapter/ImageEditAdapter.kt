/*
 * Recycler adapter for image editing that mixes two row kinds: edited images and an add-image
 * entry. The model classes registered in typeList line up with the view type numbers handled in
 * onCreateViewHolder. Every holder is wired to viewHolderConfig for clicks.
 */
package com.brimetia.live.liveshow.ui.publisher.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.publisher.holder.AddImageViewHolder
import com.brimetia.live.liveshow.ui.publisher.holder.ImageEditViewHolder
import com.brimetia.live.liveshow.ui.publisher.model.AddImageViewModel
import com.brimetia.live.liveshow.ui.publisher.model.ImageEditViewModel

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ImageEditAdapter : BaseRecyclerAdapter() {

    /**
     * Registration order matters: index 0 is ImageEditViewModel and index 1 is AddImageViewModel,
     * matching the branches below.
     */
    init {
        typeList.add(ImageEditViewModel::class.java)
        typeList.add(AddImageViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val viewHolder: BaseRecyclerViewHolder = when (viewType) {
            0 -> {
                ImageEditViewHolder.creator(parent)
            }
            1 -> {
                AddImageViewHolder.creator(parent)
            }
            else -> {
                AddImageViewHolder.creator(parent)
            }
        }
        viewHolder.bindViewClickEvent(viewHolderConfig)
        return viewHolder
    }

}
