/*
 * Shared base for expandable match-filter rows, where a tap on the title either posts a VIP
 * purchase prompt or animates the container open or shut. bindExpandEvent checks access from the
 * model type and filter key and logs range-filter taps. It then flips a Boolean kept in the title
 * view's tag and calls showAnimation, which changes the container height by a pixel delta.
 * Refusals come from VipPurchaseGuideWrapper and are announced on the default EventBus.
 */
package com.brimetia.live.liveshow.ui.setting.viewholder

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.setting.event.ShowVipPurchaseGuide
import com.brimetia.live.liveshow.ui.setting.viewmodel.CheckBoxMatchFilterViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.RangeMatchFilterViewModel
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideWrapper
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

abstract class BaseMatchFilterViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    val context: Context = itemView.context

    /**
     * The animator runs from 0 to targetHeight over 200 ms, and each value is added to orgHeight,
     * so targetHeight acts as a signed change, not a final size. With orgHeight 120 and
     * targetHeight 400 the view ends at 520.
     */
    fun showAnimation(targetView: View, orgHeight: Int, targetHeight: Int) {
        ValueAnimator.ofInt(targetHeight).apply {
            duration = 200
            addUpdateListener {
                val updatedValue = animatedValue as Int
                targetView.layoutParams.height = orgHeight + updatedValue
                targetView.requestLayout()
                targetView.invalidate()
            }
        }.start()
    }

    fun bindExpandEvent(titleLayout: View, containerLayout: View, contentView: View) {
        titleLayout.onSingleClick {
            // Copied to a local so the is-checks below can smart-cast it.
            val model = model
            var position: String? = null
            if (model is CheckBoxMatchFilterViewModel) {
                if (isNotVip()) {
                    return@onSingleClick
                }
            } else if (model is RangeMatchFilterViewModel) {
                // Only the age, height and weight keys get a log label, and the log is sent before
                // the access checks, so refused taps are logged too.
                position = when (model.matchFilterModel.key) {
                    "filterAge" -> "年龄"
                    "filterHeight" -> "身高"
                    "filterWeight" -> "体重"
                    else -> null
                }
                position?.let {
                    SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.MatchFilter, position)
                }
                // Age needs VIP or Pro status; every other range key needs VIP.
                if (model.matchFilterModel.key != "filterAge") {
                    if (isNotVip()) {
                        return@onSingleClick
                    }
                }
                if (model.matchFilterModel.key == "filterAge") {
                    if (isNotVipOrPro()) {
                        return@onSingleClick
                    }
                }

            }

            // A tag of false marks the section as expanded; true or no tag means collapsed
            when (titleLayout.tag as? Boolean) {
                true, null -> {
                    titleLayout.findViewById<ImageView>(R.id.arrowImageView)
                            .let { it.rotation = -90f }
                    titleLayout.findViewById<TextView>(R.id.contentTextView).let { it.setTextColor(-55770) }
                    // UNSPECIFIED specs make the screen sizes mere hints, giving the content its
                    // natural height when it has not been measured yet, as inside a collapsed
                    // container.
                    if (contentView.measuredHeight == 0) {
                        contentView.measure(
                                View.MeasureSpec.makeMeasureSpec(context.screenWidth(), View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(context.screenHeight(), View.MeasureSpec.UNSPECIFIED)
                        )
                    }
                    showAnimation(containerLayout, containerLayout.layoutParams.height,
                            contentView.measuredHeight)
                    titleLayout.tag = false
                }
                false -> {
                    titleLayout.findViewById<TextView>(R.id.contentTextView).let { it.setTextColor(-5658199) }
                    titleLayout.findViewById<ImageView>(R.id.arrowImageView)
                            .let { it.rotation = 90f }
                    // The delta lands the container at exactly 45dp: at 300px with dpToPx(45) =
                    // 120, the delta is -180.
                    showAnimation(containerLayout, containerLayout.layoutParams.height,
                            context.dpToPx(45) - containerLayout.layoutParams.height)
                    titleLayout.tag = true
                }
            }


        }
    }

    /**
     * Returns true and posts the purchase-guide event when the wrapper reports no VIP, which lets
     * the caller abort the tap.
     */
    private fun isNotVip(): Boolean {
        if (VipPurchaseGuideWrapper.isNotVip()) {
            EventBus.getDefault().post(ShowVipPurchaseGuide())
            return true
        }
        return false

    }

    private fun isNotVipOrPro(): Boolean {
        if (VipPurchaseGuideWrapper.isNotVipOrPro()) {
            EventBus.getDefault().post(ShowVipPurchaseGuide())
            return true
        }
        return false
    }
}
