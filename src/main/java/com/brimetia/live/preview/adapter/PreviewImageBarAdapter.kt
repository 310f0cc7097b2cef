/*
 * Recycler adapter for a strip of Item rows in which at most one row, the one at checkIndex, is
 * shown as checked.
 */
package com.brimetia.live.preview.adapter

import android.view.ViewGroup
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.preview.holder.PreviewImageBarHolder
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class PreviewImageBarAdapter : BaseRecyclerAdapter() {
    init {
        typeList.add(Item::class.java)
    }

    /**
     * Position of the highlighted row, or null when no row is checked; setCheckIndex only stores
     * it and does not refresh any rows.
     */
    private var checkIndex: Int? = null

    fun setCheckIndex(index: Int?) { checkIndex = index }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder {
        return PreviewImageBarHolder.creator(parent)
            .apply { bindViewClickEvent(viewHolderConfig) } as BaseRecyclerViewHolder
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        // The base bind runs first, then the checked flag is set from the position, e.g. with
        // checkIndex 2 only position 2 is checked.
        super.onBindViewHolder(holder, position)
        (holder as PreviewImageBarHolder).isChecked =
            checkIndex?.let { position == it } ?: false
    }
}
