/*
 * Wraps one match card view, outside any RecyclerView holder, and gives it a model, swipe feedback
 * and a height fitted to the screen. Setting model installs scroll and data-change callbacks on
 * the root layout and fills the profile card right away. The data-change callback later refills
 * the card from whatever model is current. creator sizes the card from the display height minus
 * the status bar, the navigation bar, a fixed margin and a bottom area.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.match.viewmodel.MatchUserViewModel
import com.brimetia.live.liveshow.ui.setting.event.MatchJumpProfileEvent

import kotlinx.android.synthetic.main.layout_match_user_new.view.*

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.extension.statusBarHeight
import quavarix.android.framework.extension.navigationBarHeight
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.proto.ActionLog

class NewMatchUserViewHolder(val itemView: View) {

    /**
     * fillView reads this, so it must be set before model for the first card to log a live view.
     */
    var position: Int? = null
    var animator : ValueAnimator?=null

    var model: Any? = null
        set(value) {
            field = value
            // Positive values set the left sign's alpha and zero hides both signs. Negative values
            // set the right sign's alpha to their magnitude, so -0.6 gives the right sign 0.6
            // opacity.
            itemView.rootLayout.scrollCallback = {
                if(it.toFloat()>0f){
                    itemView.leftSignImageView.alpha= it.toFloat()
                }  else if(it.toFloat()==0f){
                    itemView.leftSignImageView.alpha=0f
                    itemView.rightSignImageView.alpha=0f
                }    else{
                    itemView.rightSignImageView.alpha=-it.toFloat()
                }
            }
            itemView.rootLayout.dataChangeCallback = {
                fillView()
            }
            fillView()
        }


    fun fillView(){
        model.let {
            if(it is MatchUserViewModel){
                    val user = it.recommendModel.user
                    itemView.rootLayout.tag = user.name
                    itemView.profileCardView.fillView(user, it.recommendModel.postAvatars)
                    itemView.profileCardView.setCorner(dpToPx(itemView.context, 15).toFloat())
                    // A live view is logged only for the card at position 0 whose user has an
                    // online show open.
                    if (it.recommendModel.user.onlineShowOpen && 0 == position) {
                        LiveLogAction.logLiveView(it.recommendModel.user.onlineLiveShowId, ActionLog.ActionLogModule.Match)
                    }
                    itemView.profileCardView.menuClick = {
                        EventBus.getDefault().post(MatchJumpProfileEvent())
                    }
            }
        }
    }


    fun animationDirection():Boolean?{
        return itemView.profileCardView.animationDirection()
    }
    companion object {

        fun creator(parent: ViewGroup): NewMatchUserViewHolder {

            val viewHolder = NewMatchUserViewHolder(
                parent.appInflate(
                    R.layout.layout_match_user_new
                )
            )
            val vheight=( Size.displayHeight-statusBarHeight(parent.context)-dpToPx(parent.context,104)-navigationBarHeight(parent.context))

            // Integer math runs before the 0.4 factor. Example: displayHeight 2340 and
            // screen width 1080 give 1080*16/9 = 1920, so (2340 - 1920) * 0.4 = 168px, plus 110dp.
            var bottomVheight =  ((Size.displayHeight - screenWidth(parent.context) * 16/9)*0.4+dpToPx(parent.context,110)).toInt()
            // On a screen shorter than a 16:9 area of its width, the first term goes negative, so
            // the bottom area is held at no less than 110dp.
            if( bottomVheight<dpToPx(parent.context,110)){
                bottomVheight= dpToPx(parent.context,110)

            }

            // If 110dp is 330px, the earlier example gives a 498px bottom area, which is taken off
            // the usable height.
            viewHolder.itemView.rootLayout.layoutParams.height = vheight-bottomVheight
            return viewHolder
        }
    }
}
