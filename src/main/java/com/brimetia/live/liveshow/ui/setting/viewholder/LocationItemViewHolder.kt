/*
 * Binds one settings row that offers two location choices: the recommended current city, or
 * roaming to another city. `config` first sets the fixed labels and the VIP icon, then marks the
 * chosen option with a check icon, then wires the taps, and finally shows or hides a blocking
 * overlay based on `enable`. `selectedAreaItemView` is the state shared by the fill step and the
 * click handlers, so the check icon moves from one row to the other. Tapping the roaming row is
 * gated on VIP status and opens `AreaListActivity`, while tapping the recommend row updates the
 * view model in place.
 */
package com.brimetia.live.liveshow.ui.setting.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.setting.activity.AreaListActivity
import com.brimetia.live.liveshow.ui.setting.event.ShowVipPurchaseGuide
import com.brimetia.live.liveshow.ui.setting.viewmodel.LocationItemViewModel
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideWrapper

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.data.user.model.MatchSettingResult
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class LocationItemViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    val context: Context = itemView.context
    /**
     * The option layout whose check icon is currently visible, or null when neither option is
     * chosen; it outlives a single bind so the old check can be hidden before a new one is shown.
     */
    var selectedAreaItemView: View? = null

    /**
     * Models that are not a `LocationItemViewModel` are ignored, leaving whatever the views showed
     * before; the steps run in this order so the check state exists before clicks can move it.
     */
    override fun config(model: Any?) {
        logLazy { "LocationItemViewHolder:config ----" }
        if (model is LocationItemViewModel) {

            initAreaItemsView(model)

            fillAreaItemsView(model)

            bindAreaItemsClickEvent(itemView.findViewById(R.id.recommendAreaItemLayout), model)
            bindAreaItemsClickEvent(itemView.findViewById(R.id.chooseAreaItemLayout), model)

            val enableView = itemView.findViewById<View>(R.id.enableView)
            // When the model is disabled the overlay becomes visible, and the no-op click listener
            // set in `initAreaItemsView` consumes its taps.
            enableView.visibility = when {
                model.enable -> View.INVISIBLE
                else -> View.VISIBLE
            }
        }
    }

    fun initAreaItemsView(model: LocationItemViewModel) {
        itemView.findViewById<View>(R.id.recommendAreaItemLayout).apply {
            findViewById<TextView>(R.id.titleTextView).text = this@LocationItemViewHolder.context.getString(R.string.current_city)
            // The recommend row hides its next indicator because tapping it selects in place
            // instead of opening a list.
            findViewById<ImageView>(R.id.nextIndicatorView).visibility = View.GONE
        }

        itemView.findViewById<View>(R.id.chooseAreaItemLayout).apply {
            findViewById<TextView>(R.id.titleTextView).text = this@LocationItemViewHolder.context.getString(R.string.roaming_to_other_cities)
        }

        itemView.findViewById<View>(R.id.enableView).apply {
            setOnClickListener {
                // 消耗点击事件
            }
        }
        when {
            model.showVipIcon -> {
                itemView.findViewById<View>(R.id.chooseAreaItemLayout).apply {
                    findViewById<ImageView>(R.id.titleAfterIconImageView).setImageResource(R.mipmap.aplus_logo)
                }
            }
            else -> {
                itemView.findViewById<View>(R.id.chooseAreaItemLayout).apply {
                    // The icon is cleared explicitly so a reused holder does not keep the icon
                    // from an earlier bind.
                    findViewById<ImageView>(R.id.titleAfterIconImageView).setImageBitmap(null)
                }
            }
        }


    }

    fun fillAreaItemsView(locationItemViewModel: LocationItemViewModel) {
        // This text is what `AreaListActivity` later receives as the current value.
        itemView.findViewById<View>(R.id.chooseAreaItemLayout).findViewById<TextView>(R.id.valueTextView).text = locationItemViewModel.selectedRegion
        selectedAreaItemView?.findViewById<ImageView>(R.id.checkIconImageView)?.visibility = View.INVISIBLE

        // A non-empty `filterRegion` takes precedence: with `filterRegion` set to "X" and
        // `useRecommend` true, the roaming row gets the check; with both unset, no row is checked.
        selectedAreaItemView = when {
            locationItemViewModel.filterRegion.isNotEmpty() -> itemView.findViewById(R.id.chooseAreaItemLayout)

            locationItemViewModel.useRecommend -> itemView.findViewById(R.id.recommendAreaItemLayout)

            else -> null
        }
        selectedAreaItemView?.findViewById<ImageView>(R.id.checkIconImageView)?.visibility = View.VISIBLE
    }

    fun bindAreaItemsClickEvent(areaSelectItemView: View, locationItemViewModel: LocationItemViewModel) {
        // Returns before attaching a listener when there are no match settings to pass on.
        val matchSettingResult: MatchSettingResult = locationItemViewModel.matchSettingResult ?: return

        areaSelectItemView.onSingleClick {
            if (areaSelectItemView == itemView.findViewById<View>(R.id.chooseAreaItemLayout)) {
                // The log runs before the VIP check, so blocked taps are recorded too.
                SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.MatchFilter, "漫游")
            }

            // For non-VIP users the purchase guide is requested and the selection stays as it was.
            if (areaSelectItemView == itemView.findViewById<View>(R.id.chooseAreaItemLayout) &&
                isNotVipOrPro()
            ) return@onSingleClick

            // Only the check icon moves here; for the roaming row the view model is left unchanged
            // in this handler.
            selectedAreaItemView?.findViewById<ImageView>(R.id.checkIconImageView)?.visibility = View.INVISIBLE
            selectedAreaItemView = areaSelectItemView
            selectedAreaItemView?.findViewById<ImageView>(R.id.checkIconImageView)?.visibility = View.VISIBLE

            when (areaSelectItemView) {
                itemView.findViewById<View>(R.id.chooseAreaItemLayout) -> {
                    AreaListActivity.starter(
                            this@LocationItemViewHolder.context,
                            matchSettingResult,
                            itemView.findViewById<View>(R.id.chooseAreaItemLayout).findViewById<TextView>(R.id.valueTextView).text.toString()
                    )
                }
                itemView.findViewById<View>(R.id.recommendAreaItemLayout) -> {
                    // Choosing the recommendation clears any roaming region, both in the model and
                    // in the displayed value.
                    locationItemViewModel.useRecommend = true
                    locationItemViewModel.filterRegion = ""
                    itemView.findViewById<View>(R.id.chooseAreaItemLayout).findViewById<TextView>(R.id.valueTextView).text = ""
                }
            }
        }
    }

    /**
     * Returns true when the user is neither VIP nor Pro, posting `ShowVipPurchaseGuide` as a side
     * effect in that case.
     */
    private fun isNotVipOrPro(): Boolean {
        if (VipPurchaseGuideWrapper.isNotVipOrPro()) {
            EventBus.getDefault().post(ShowVipPurchaseGuide())
            return true
        }
        return false
    }

    companion object {
        /**
         * Inflates `view_holder_location_item` under the given parent and wraps it in a new
         * holder.
         */
        fun creator(parent: ViewGroup): LocationItemViewHolder {
            return LocationItemViewHolder(parent.appInflate(R.layout.view_holder_location_item))
        }
    }
}
