/*
 * Binds the profile header row: avatar, name, three count labels, and either a paster image or a
 * VIP card. The name's maximum width depends on the avatar block's measured width, so that block
 * is measured first. Each count shows its full digits unless their width at text size dimen(18),
 * from calculateTextSize, exceeds a shared per-count budget, in which case the formatCountToWan
 * form is used.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHeaderPasterViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dimen
import quavarix.android.framework.extension.formatCountToWan
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class UserHeaderViewHolder(
    itemView: View
) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup) = UserHeaderViewHolder(
            parent.appInflate(R.layout.recycler_item_profile_header)
        )
    }

    override fun config(model: Any?) {
        when (model) {
            is ProfileHeaderPasterViewModel -> {
                itemView.findViewById<AHImageView>(R.id.avatarImageView).appLoad(model.user.avatarImage, R.mipmap.default_avatar)
                // Measures the avatar block with screen-sized AT_MOST specs, so measuredWidth is
                // usable on first bind before any layout pass has run.
                itemView.findViewById<RelativeLayout>(R.id.avatarImageLayout).measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth(itemView.context), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screenHeight(itemView.context), View.MeasureSpec.AT_MOST)
                )
                // The name width is the screen width minus dimen(40) and the avatar block. For
                // example, on a 1080-pixel screen where dimen gives 120 and the avatar block
                // measures 200, the name gets 760.
                var maxWidth = screenWidth(itemView.context) - dimen(itemView.context, 40)
                maxWidth -= itemView.findViewById<RelativeLayout>(R.id.avatarImageLayout).measuredWidth
                itemView.findViewById<TextView>(R.id.userNameTextView).maxWidth = maxWidth
                itemView.findViewById<TextView>(R.id.userNameTextView).text = model.user.name

                // The per-count budget subtracts dimen(96) and dimen(15), splits the rest four
                // ways with integer division, then subtracts dimen(10). For example, 1080 minus
                // 288 and 45 gives 747, divided by four gives 186, and minus 30 gives 156.
                var realWidth = screenWidth(itemView.context) - dimen(itemView.context, 96)
                realWidth = realWidth - dimen(itemView.context, 15)
                realWidth = realWidth / 4
                realWidth = realWidth - dimen(itemView.context, 10)

                // A null alohaGetCount measures as 0, so with a positive budget it shows "0"; a
                // count wider than the budget uses the formatCountToWan result instead.
                itemView.findViewById<TextView>(R.id.followingCountTextView).text = if(calculateTextSize(model.user.alohaGetCount) > realWidth){
                    model.user.alohaGetCount?.formatCountToWan()
                }else{
                    "${model.user.alohaGetCount ?: 0}"
                }
                itemView.findViewById<TextView>(R.id.followCountView).text = if(calculateTextSize(model.user.alohaCount) > realWidth){
                    model.user.alohaCount?.formatCountToWan()
                }else{
                    "${model.user.alohaCount ?: 0}"
                }

                itemView.findViewById<TextView>(R.id.photoCountTextView).text = if(calculateTextSize(model.user.postCount) > realWidth){
                    model.user.postCount.formatCountToWan()
                }else{
                    model.user.postCount.toString()
                }

                // A paster ad takes the slot in place of the VIP card. Both branches set both
                // visibilities, so a recycled row never shows the two together.
                if (model.profilePasterAd != null) {
                    itemView.findViewById<ImageView>(R.id.vipCardView).visibility = View.GONE
                    itemView.findViewById<AHImageView>(R.id.pasterImageView).visibility = View.VISIBLE
                    itemView.findViewById<AHImageView>(R.id.pasterImageView).appLoad(model.profilePasterAd?.pasterImage)
                } else {
                    itemView.findViewById<ImageView>(R.id.vipCardView).visibility = View.VISIBLE
                    itemView.findViewById<AHImageView>(R.id.pasterImageView).visibility = View.GONE
                    // annualVip takes precedence over vip; a user with neither flag gets the plain
                    // vip_card image.
                    if (model.user.vip||model.user.annualVip) {
                        if(model.user.annualVip) {
                            itemView.findViewById<ImageView>(R.id.vipCardView).setImageResource(R.mipmap.annual_vip_card)
                        }else{
                            itemView.findViewById<ImageView>(R.id.vipCardView).setImageResource(R.mipmap.my_vip_card)
                        }
                    }else{
                        itemView.findViewById<ImageView>(R.id.vipCardView).setImageResource(R.mipmap.vip_card)
                    }
                }
            }
        }

    }

    /**
     * Returns the drawn width of the number's decimal digits, using a fresh Paint at text size
     * dimen(18), or 0 for null.
     */
    private fun calculateTextSize(number: Int?): Float{
        number?.let {
            val paint = Paint()
            paint.textSize = dimen(itemView.context, 18).toFloat()
            return paint.measureText("$it")
        }?: return 0F

    }

}
