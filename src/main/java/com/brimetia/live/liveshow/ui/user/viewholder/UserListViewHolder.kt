/*
 * Binds a user row from either a UserModel or a NewAlohaNotifyModel. The notification case also
 * tints the background by read state, then binds its fromUser through the same configUserInfo
 * path. configUserInfo fills in the avatar, bold name, new-match dot, VIP icon, info and location
 * text, and the matched sign.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.notify.model.NewAlohaNotifyModel
import com.brimetia.live.liveshow.view.widget.VipImageView
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class UserListViewHolder(
    itemView: View
) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup) = UserListViewHolder(
            parent.appInflate(R.layout.view_holder_user_list)
        )
    }

    /**
     * This is read on every bind, so it must be set before config runs to affect the matched sign.
     */
    var showMatchedSign = false
    override fun config(model: Any?) {
        when (model) {
            is UserModel -> {
                configUserInfo(model)
            }
            is NewAlohaNotifyModel -> {
                // bgColor
                itemView.setBackgroundColor(
                    if (model.unread) {
                        Color.WHITE
                    } else {
                        0xFFF7F7F7.toInt()
                    }
                )

                // user info
                configUserInfo(model.fromUser)
            }
        }
    }

    fun configUserInfo(model: UserModel) {
        itemView.findViewById<AHImageView>(R.id.avatarImageView).appLoad(model.avatarImage)
        itemView.findViewById<TextView>(R.id.userNameTextView).apply {
            val paint = this.paint
            //设置粗体样式
            paint.isFakeBoldText = true
            text = model.name
        }
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
        // between users.
        itemView.findViewById<TextView>(R.id.newDotView).visibility = if (model.newMatch) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<VipImageView>(R.id.vipIconImageView).configUserVipIcon(model.vip,model.annualVip,
            null, VipImageView.VipIconPositionRef.Other
        )
        // Falls back to activeInfo when summaryInfo is null or empty.
        itemView.findViewById<TextView>(R.id.userInfoTextView).text = if(model.summaryInfo.isNullOrEmpty()){
            model.activeInfo
        }else{
            model.summaryInfo
        }
        itemView.findViewById<TextView>(R.id.locationTextView).text = model.locationInfo
        itemView.findViewById<TextView>(R.id.userInfoTextView).apply {
            val paint = this.paint
            //设置粗体样式
            paint.isFakeBoldText = true
        }
        itemView.findViewById<TextView>(R.id.locationTextView).apply {
            val paint = this.paint
            //设置粗体样式
            paint.isFakeBoldText = true
        }
        itemView.findViewById<ImageView>(R.id.locationIconImageView).apply {
            visibility = if (model.showLocationIcon) View.VISIBLE else View.GONE
        }
        // The sign shows only when both the holder flag and the user's match flag are set;
        // otherwise it stays INVISIBLE and still takes up layout space.
        itemView.findViewById<LinearLayout>(R.id.matched).visibility = if (showMatchedSign && model.match ) View.VISIBLE else View.INVISIBLE
    }

}
