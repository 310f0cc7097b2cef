/*
 * Binds an ad banner row in a RecyclerView. config takes an AdViewModel and passes the image of
 * each entry in its list to the BannerLayout item view. Banner clicks are sent out as a
 * BannerViewClickEvent on the default EventBus, so some subscriber handles them. creator inflates
 * the row and sets its height from the screen width.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.BannerViewClickEvent
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.AdViewModel
import com.brimetia.live.liveshow.view.widget.BannerLayout
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 广告条
 */
class AdViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        logLazy { "ad holder config:$model" }
        // Both checks must pass. Any other model or item view leaves the row unchanged, so a
        // recycled row keeps its earlier images.
        if (model is AdViewModel && itemView is BannerLayout) {
            (itemView as BannerLayout).setImageModelList(
                    model.list.map { it.image }
            )
            (itemView as BannerLayout).setListener {
                // The value the banner passes to its listener goes into the event unchanged. Each
                // config call sets the listener again.
                EventBus.getDefault().post(BannerViewClickEvent(it))
            }
        }
    }

    companion object {

        fun creator(parent: ViewGroup): AdViewHolder {
            val itemView = parent.appInflate(R.layout.view_holder_ad)
            // The height is 40% of the screen width. For example, a 1080 px wide screen gives 1080
            // * 0.4 = 432 px, truncated by toInt.
            itemView.layoutParams.height = (parent.context.screenWidth * 0.4f).toInt()
            return AdViewHolder(itemView)
        }
    }
}
