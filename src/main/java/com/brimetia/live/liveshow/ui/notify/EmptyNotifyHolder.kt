package com.brimetia.live.liveshow.ui.notify

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.notify.model.EmptyNotifyHolderModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class EmptyNotifyHolder(
    itemView: View
) : BaseRecyclerViewHolder(itemView) {

    companion object {

        fun creator(parent: ViewGroup): EmptyNotifyHolder {
            return EmptyNotifyHolder(
                parent.appInflate(R.layout.recycler_item_empty_notify_holder)
            )
        }
    }

    override fun config(model: Any?) {
        if (model is EmptyNotifyHolderModel) {
            itemView.findViewById<TextView>(R.id.textView).text = model.holderText
            itemView.findViewById<TextView>(R.id.textView).paint.isFakeBoldText = true
        }
    }
}
