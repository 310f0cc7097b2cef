/*
 * Shows two live shows side by side in one row. creator inflates a container and adds two cards,
 * sized so that their content areas are equally wide. config binds a LiveShowGroupModel: its first
 * model goes to child 0, and its optional second model goes to child 1, which is hidden when there
 * is none. configLiveShow fills one card with cover, decoration tag, title, host name and viewer
 * count. The item ids bound to each card are kept in two fields.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowGroupModel
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 两两直播放一起
 */
class LiveShowViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    /**
     * Item id of the show bound to child 0. It is set on every config call that receives a group
     * model.
     */
    private var firstLiveShowId: String? = null

    /**
     * Item id of the show bound to child 1. It is assigned only when the group has a second model.
     */
    private var secondLiveShowId: String? = null

    override fun config(model: Any?) {
        if (model is LiveShowGroupModel) {
            if (itemView is ViewGroup) {
                // Relies on the two cards added by creator being children 0 and 1 of the
                // container.
                configLiveShow(model.firstModel, (itemView as ViewGroup).getChildAt(0))
                firstLiveShowId = model.firstModel.itemId
                // When the group has no second model, child 1 is GONE, so it takes no space and
                // its old content is not shown.
                if (model.secondModel == null) {
                    (itemView as ViewGroup).getChildAt(1).visibility = View.GONE
                } else {
                    (itemView as ViewGroup).getChildAt(1).visibility = View.VISIBLE
                    configLiveShow(model.secondModel!!, (itemView as ViewGroup).getChildAt(1))
                    secondLiveShowId = model.secondModel!!.itemId
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun configLiveShow(model: LiveShowModel, view: View) {
        view.findViewById<AHImageView>(R.id.avatarImageView).appLoad(model.coverImage, R.mipmap.grey_bg)
        view.findViewById<AHImageView>(R.id.liveShowTag).visibility = View.INVISIBLE
        if (model.deco == null) {
            view.findViewById<AHImageView>(R.id.liveShowTag).visibility = View.INVISIBLE
        } else {
            view.findViewById<AHImageView>(R.id.liveShowTag).visibility = View.VISIBLE
            view.findViewById<AHImageView>(R.id.liveShowTag).appLoad(model.deco!!.iconImage)
        }
        // GONE removes the title's space entirely. The tag above instead uses INVISIBLE, which
        // keeps its space.
        if (model.title.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.titleTextView).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.titleTextView).text = model.title
        }
        view.findViewById<TextView>(R.id.userName).text = model.user.name
        view.findViewById<TextView>(R.id.viewCountTextView).text = model.viewerCount
    }

    companion object {

        fun creator(parent: ViewGroup): LiveShowViewHolder {
            val view = parent.appInflate(R.layout.view_hodler_live_show_group)
            val padding = parent.context.dpToPx(10)
            // Each card's height is half the screen width, and the card widths are split around
            // that value.
            val width = parent.context.screenWidth / 2
            repeat(2) {
                // If the inflated root is not a ViewGroup, no cards are added.
                if (view is ViewGroup) {
                    // -1 is MATCH_PARENT in both directions, so the content fills its card inside
                    // the margins.
                    val childLayoutParams = RelativeLayout.LayoutParams(-1, -1)
                    val params: LinearLayout.LayoutParams
                    // Child 0 has margins on the left, top and right, while child 1 has them only
                    // on the top and right. Child 0 is therefore made padding/2 wider and child 1
                    // padding/2 narrower. With a 1080 px screen and 30 px padding, the widths are
                    // 555 and 525 and the height is 540. The total is 1080, and both content
                    // widths are 495.
                    if (it == 0) {
                        childLayoutParams.setMargins(padding, padding, padding, 0)
                        params = LinearLayout.LayoutParams(width + padding / 2, width)
                    } else {
                        childLayoutParams.setMargins(0, padding, padding, 0)
                        params = LinearLayout.LayoutParams(width - padding / 2, width)
                    }

                    val childView = view.appInflate(R.layout.view_holder_live_show)
                    childView.layoutParams = params
                    // The child's view id is set to its index, 0 or 1.
                    childView.id = it
                    childView.findViewById<View>(R.id.contentContainerLayout).layoutParams = childLayoutParams
                    view.addView(childView)
                }
            }
            return LiveShowViewHolder(view)
        }
    }
}
