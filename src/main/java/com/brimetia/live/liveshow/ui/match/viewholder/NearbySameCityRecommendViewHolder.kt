/*
 * Shows a row of same-city users in a nested horizontal grid with a bold header. Each config call
 * on a NearbySameCityRecommendViewModel clears the shared nested adapter, rebuilds the grid sized
 * to the user list, then refills and refreshes it. Taps on a NearbyUserModel are posted as
 * OpenNearbyUserProfileEvent on the default EventBus.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.match.model.NearbySameCityRecommendViewModel
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel
import com.brimetia.live.liveshow.ui.match.adapter.NearbyRecommendAdapter
import com.brimetia.live.liveshow.ui.match.event.OpenNearbyUserProfileEvent
import com.brimetia.live.mediapicker.view.MediaGridInset

import kotlinx.android.synthetic.main.view_holder_nearby_same_city_recommend.view.*

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class NearbySameCityRecommendViewHolder(itemView: View): BaseRecyclerViewHolder(itemView) {

    /**
     * Created on first use and kept for the holder's lifetime, so every rebind reuses one adapter
     * and one click handler; taps on items of other types do nothing.
     */
    private val nearbyRecommendAdapter by lazy {
        NearbyRecommendAdapter().apply {
            viewHolderConfig.onItemClick {
                if (it is NearbyUserModel) {
                    EventBus.getDefault().post(OpenNearbyUserProfileEvent(it))
                }
            }
        }
    }

    init {
        with(itemView) {
            // Added once per holder in init, because adding it in config would stack another inset
            // each time the row is rebound.
            nearbyRecommendRecyclerView.addItemDecoration(MediaGridInset(dpToPx(context, 1), false))
        }
    }

    override fun config(model: Any?) {
        if (model is NearbySameCityRecommendViewModel) {
            itemView.sameCityRecommend.paint.isFakeBoldText = true
            // Cleared first because the holder is reused; without this, users from a previous bind
            // would stay ahead of the new ones.
            nearbyRecommendAdapter.modelList.clear()
            if (itemView.nearbyRecommendRecyclerView.adapter == null) {
                itemView.nearbyRecommendRecyclerView.adapter = nearbyRecommendAdapter
            }
            // In a horizontal grid the span count is the number of rows, so giving each user its
            // own span puts them all in one column; for example, 3 users give 3 rows.
            val spanCount = model.sameCityUserList.size
            with(itemView) {
                nearbyRecommendRecyclerView.layoutManager = GridLayoutManager(context, spanCount, RecyclerView.HORIZONTAL, false)
            }
            model.sameCityUserList.forEach {
                nearbyRecommendAdapter.addModels(it)
            }
            nearbyRecommendAdapter.notifyDataSetChanged()
        }
    }

    companion object {

        fun creator(parent: ViewGroup): NearbySameCityRecommendViewHolder {
            return NearbySameCityRecommendViewHolder(
                parent.appInflate(
                    R.layout.view_holder_nearby_same_city_recommend
                )
            )
        }
    }

}
