/*
 * Binds one user row of the push settings list: avatar, nickname and a switch that mirrors the
 * model's sendPush flag.
 */
package com.brimetia.live.liveshow.ui.push.holder

import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.push.model.NewPushLiveShowItemModel

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class NewPushItemHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        // A model of any other type leaves the row's views unchanged.
        if(model is NewPushLiveShowItemModel){
            itemView.findViewById<AHImageView>(R.id.pushItemAvatar).appLoad(model.user.avatarImage)
            itemView.findViewById<TextView>(R.id.pushItemName).text = model.user.nickname
            // Only the checked state is set; toggle handling is attached elsewhere, through
            // viewHolderConfig.
            itemView.findViewById<Switch>(R.id.pushItemSwitch).isChecked = model.sendPush
        }
    }

    companion object{
        /**
         * Inflates view_holder_new_push_item inside the parent for each new item holder.
         */
        fun creator(parent: ViewGroup) = NewPushItemHolder(parent.appInflate(R.layout.view_holder_new_push_item))
    }
}
