/*
 * Backs a RecyclerView list of avatar items in which a long press starts a drag through the
 * supplied ItemTouchHelper, except on the first and last positions. Each bind gives avatar holders
 * the current number of AvatarProfileModel entries. The viewType numbers in onCreateViewHolder
 * line up by position with the three model classes added to typeList.
 */
package com.brimetia.live.liveshow.ui.user.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper

import com.brimetia.live.liveshow.ui.user.viewholder.AddNewAvatarViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.EditAvatarsViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileAvatarsListLeftBlankViewHolder
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileAvatarsListLeftBlankViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileAvatarsViewModel

import quavarix.android.framework.data.user.model.AvatarProfileModel
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class EditAvatarsAdapter(val itemTouchHelper: ItemTouchHelper) :
    BaseRecyclerAdapter() {


    init {
        typeList.add(AvatarProfileModel::class.java)
        typeList.add(ProfileAvatarsViewModel::class.java)
        typeList.add(ProfileAvatarsListLeftBlankViewModel::class.java)
    }

    /**
     * Runs on every bind, so the long-click listener is replaced each time rather than added.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        if (holder is EditAvatarsViewHolder) {
            // Set before super.onBindViewHolder so the count is already in place when the base
            // binding runs.
            holder.avatarCount = getAvatarCount()
        }
        super.onBindViewHolder(holder, position)
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // Read at click time rather than taken from the bind-time position, since drags
                // move items after they are bound; with 5 items, positions 0 and 4 are refused
                // below.
                val index = holder.adapterPosition
                // the first and the last item cannot be dragged
                if (index == modelListCount() - 1 || index == 0) {
                    // Still returns true so a long press on a fixed end counts as handled.
                    return true
                }
                itemTouchHelper.startDrag(holder)
                return true
            }
        })
    }

    fun getAvatarCount(): Int {
        // Counts only AvatarProfileModel entries, so three avatars plus two other rows gives 3.
        return modelList.filterIsInstance(AvatarProfileModel::class.java).size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder = when (viewType) {
            0 ->
                EditAvatarsViewHolder.creator(parent)
            1 ->
                AddNewAvatarViewHolder.creator(parent)
            else ->
                ProfileAvatarsListLeftBlankViewHolder.creator(parent)
        }
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }
}
