/*
 * Grid cell for one VIP purchase option. Each bind sizes the cell to a third of the usable screen
 * width and fills in the month label, a two-size total price and the per-month price. It then
 * paints the selected or unselected style from the model's isSelected flag.
 */
package com.brimetia.live.liveshow.view.viewholder

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.common.model.VipPurchasePriceModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dp2px
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.extension.sp2px
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class VipPurchasePriceViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup): VipPurchasePriceViewHolder {
            return VipPurchasePriceViewHolder(parent.appInflate(R.layout.view_holder_vip_purchase_price))
        }
    }

    override fun config(data: Any?) {
        if (data is VipPurchasePriceModel) {
            // three items per row, between two 48 side margins and two 10 gaps
            val screenWidth = itemView.context.screenWidth()
            // Integer math on pixels: for a 1080 px screen where dp2px(48) gives 144 and dp2px(10)
            // gives 30, the width is (1080 − 288 − 60) / 3 = 244 and the height is 244 * 7 / 6 =
            // 284.
            val itemWidth = (screenWidth - itemView.context.dp2px(48) * 2 - itemView.context.dp2px(10) * 2) / 3
            val itemHeight = itemWidth * 7 / 6
            // The layout params are replaced on each bind, so the size follows the current screen
            // width even when a row is recycled.
            itemView.layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
            itemView.findViewById<TextView>(R.id.monthNum).paint.isFakeBoldText = true
            itemView.findViewById<TextView>(R.id.unitPrice).paint.isFakeBoldText = true
            itemView.findViewById<TextView>(R.id.totalPrice).paint.isFakeBoldText = true
            itemView.findViewById<TextView>(R.id.monthNum).text = data.name
            // The formatted string must have at least one character, because the spans below start
            // at index 0 and index 1.
            val totalPriceText = itemView.context.getString(R.string.total_price, data.price)
            val totalPriceSpan = SpannableStringBuilder(totalPriceText)
            // first character small, the rest large
            totalPriceSpan.setSpan(AbsoluteSizeSpan(itemView.context.sp2px(12)), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            totalPriceSpan.setSpan(AbsoluteSizeSpan(itemView.context.sp2px(30)), 1, totalPriceText.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            itemView.findViewById<TextView>(R.id.totalPrice).text = totalPriceSpan
            itemView.findViewById<TextView>(R.id.unitPrice).text =
                    itemView.context.getString(R.string.price_of_month, data.perMonthPrice)
            // Both branches set the background and all three text colours, so a recycled cell
            // never keeps the previous item's selection look.
            configItemPriceLayout(data.isSelected)

        }
    }

    /**
     * Selected cells get a filled red background with white text. Unselected cells get a red
     * outline with dark grey labels and a red total.
     */
    private fun configItemPriceLayout(isSelected: Boolean = false) {
        if (isSelected) {
            itemView.setBackgroundResource(R.drawable.shape_red_bg_sixteen_corners)
            itemView.findViewById<TextView>(R.id.monthNum).setTextColor(Color.WHITE)
            itemView.findViewById<TextView>(R.id.totalPrice).setTextColor(Color.WHITE)
            itemView.findViewById<TextView>(R.id.unitPrice).setTextColor(Color.WHITE)
        } else {
            itemView.setBackgroundResource(R.drawable.shape_red_stroke_sixteen_corners)
            // The ARGB values are Long literals because they exceed Int range; toInt() keeps the
            // same bits as a colour int.
            itemView.findViewById<TextView>(R.id.monthNum).setTextColor(0xff404040.toInt())
            itemView.findViewById<TextView>(R.id.totalPrice).setTextColor(0xfffc5252.toInt())
            itemView.findViewById<TextView>(R.id.unitPrice).setTextColor(0xff404040.toInt())
        }
    }
}
