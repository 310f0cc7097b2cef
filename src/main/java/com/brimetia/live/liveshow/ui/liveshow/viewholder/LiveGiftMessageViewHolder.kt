/*
 * Wraps a GiftMessageLayout as a gift message row in a live room. creator builds the layout in
 * code and passes it the forActor flag. config hands the layout the whole GiftMessageViewModel.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.GiftMessageViewModel
import com.brimetia.live.liveshow.view.widget.GiftMessageLayout
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 直播间礼物item
 */
class LiveGiftMessageViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        // The row is bound only for a GiftMessageViewModel on a GiftMessageLayout. Anything else
        // leaves the row as it was.
        if (model is GiftMessageViewModel)
            if (itemView is GiftMessageLayout)
                (itemView as GiftMessageLayout).giftMessageViewModel = model
    }

    companion object {

        fun creator(parent: ViewGroup, forActor: Boolean): LiveGiftMessageViewHolder {
            return LiveGiftMessageViewHolder(GiftMessageLayout(parent.context, forActor))
        }
    }


}
