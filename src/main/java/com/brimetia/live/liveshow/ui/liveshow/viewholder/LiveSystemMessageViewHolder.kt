/*
 * Shows a system message in a list row whose view is a SystemMessageLayout built in code, not
 * inflated. config hands the bound model to that layout.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.liveshow.viewmodel.SystemMessageViewModel
import com.brimetia.live.liveshow.view.widget.SystemMessageLayout

import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class LiveSystemMessageViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup, forActor: Boolean): LiveSystemMessageViewHolder {
            return LiveSystemMessageViewHolder(SystemMessageLayout(parent.context, forActor))
        }
    }


    override fun config(model: Any?) {
        // Any other model type, or null, leaves the row as it was last bound.
        if (model is SystemMessageViewModel) {
            (itemView as? SystemMessageLayout)?.systemMessageModel = model
        }
    }
}
