/*
 * Renders one range-type match filter row and keeps its view model in step with a range slider.
 * `config` binds only a `RangeMatchFilterViewModel` whose filter type is Range. It wires the row's
 * expand behaviour and the slider listener, sets the title, and passes the default bounds to the
 * bar before the current min and max. After that, each slider move rewrites the summary text and
 * stores the new `min`/`max` on the view model. Touch start and end post sticky events on the
 * default EventBus so other components can follow the gesture.
 */
package com.brimetia.live.liveshow.ui.setting.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.setting.event.RangSliderTouchStartEvent
import com.brimetia.live.liveshow.ui.setting.event.RangSliserTouchEndEvent
import com.brimetia.live.liveshow.ui.setting.viewmodel.RangeMatchFilterViewModel
import com.brimetia.live.liveshow.view.widget.SuperRangerBar
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.data.user.model.MatchFilterModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.logger.logLazy

class RangeMatchFilterViewHolder(itemView: View) : BaseMatchFilterViewHolder(itemView) {
    override fun config(model: Any?) {
        // Both checks must pass. Otherwise nothing is bound, and a recycled row keeps whatever the
        // previous binding left in its views.
        if (model is RangeMatchFilterViewModel && model.matchFilterModel.type == MatchFilterModel.MatchFilterType.Range) {
            bindExpandEvent(itemView.findViewById(R.id.rangeTitleBarLayout), itemView, itemView.findViewById(R.id.rangeBar))
            // The listener captures this row's unit and view model, so each call to `config`
            // installs it again with the current ones.
            bindRangeBarCallbackEvent(model.matchFilterModel.unit, model)

            itemView.findViewById<TextView>(R.id.titleItemTextView).text = model.matchFilterModel.name
            itemView.findViewById<SuperRangerBar>(R.id.rangeBar).initRange(model.matchFilterModel.defaultMin, model.matchFilterModel.defaultMax)
            itemView.findViewById<SuperRangerBar>(R.id.rangeBar).setRange(model.matchFilterModel.minValue, model.matchFilterModel.maxValue)
        }
    }

    fun bindRangeBarCallbackEvent(unit: String?, rangeMatchFilterViewModel: RangeMatchFilterViewModel) {
        itemView.findViewById<SuperRangerBar>(R.id.rangeBar).setOnMoveListener(object : SuperRangerBar.OnMoveListenerAdapter() {

            override fun touchStart() {
                logLazy { "touch start  $itemView" }
                // Sticky posting keeps the latest event in EventBus, so a subscriber that
                // registers later still receives it.
                EventBus.getDefault().postSticky(RangSliderTouchStartEvent())
                super.touchStart()
            }

            override fun touchend() {
                logLazy { "touch end  $itemView" }
                EventBus.getDefault().postSticky(RangSliserTouchEndEvent())
                super.touchend()
            }

            override fun valueChange(min: Int, max: Int, isMaxValue: Boolean, isMinValue: Boolean) {
                // Both flags give the infinite label. One flag gives a single-ended label. With
                // neither flag set, for example min 20 and max 30, the last branch formats 20,
                // unit, 30, unit.
                itemView.findViewById<TextView>(R.id.contentTextView).text = when {
                    isMinValue && isMaxValue -> context.getString(R.string.infinite)
                    isMinValue -> context.getString(R.string.range_min, min, unit)
                    isMaxValue -> context.getString(R.string.range_max, max, unit)
                    else -> context.getString(R.string.range_min_to_max, min, unit, max, unit)
                }
                itemView.findViewById<TextView>(R.id.contentTextView).requestLayout()
                // Both values are stored on every move, whichever label was chosen, so the view
                // model holds the raw numbers even when the text reads infinite.
                rangeMatchFilterViewModel.min = min
                rangeMatchFilterViewModel.max = max
            }
        })
    }

    companion object {
        /**
         * Inflates the row layout against `parent` so the holder's views come from
         * `view_holder_range_match_filter`.
         */
        fun creator(parent: ViewGroup): RangeMatchFilterViewHolder {
            return RangeMatchFilterViewHolder(parent.appInflate(R.layout.view_holder_range_match_filter))
        }
    }
}
