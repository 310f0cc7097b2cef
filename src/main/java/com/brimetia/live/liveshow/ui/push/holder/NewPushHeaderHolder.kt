/*
 * Binds a header row of the push settings list from a NewPushHeaderModel. The switch mirrors
 * sendPush. The content and tips texts are replaced with live-show strings only when isLiveShow is
 * set. The tips line is shown only while push is on.
 */
package com.brimetia.live.liveshow.ui.push.holder

import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.push.model.NewPushHeaderModel

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class NewPushHeaderHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if(model is NewPushHeaderModel){
            // Only the checked state is set here; toggle handling is not done in this method.
            itemView.findViewById<Switch>(R.id.pushItemHeaderSwitch).isChecked = model.sendPush

            // Only live-show headers get these two strings; for other headers, this code leaves
            // the existing text in place.
            if(model.isLiveShow){
                itemView.findViewById<TextView>(R.id.pushItemContent).text = itemView.context.resources.getText(R.string.push_liveshow_open_notify_switch_button)
                itemView.findViewById<TextView>(R.id.pushHeaderTips).text = itemView.context.resources.getText(R.string.push_new_notify_me_live_open)
            }

            // Visibility depends only on sendPush: when sendPush is false the tips are hidden,
            // even for a live-show header.
            if(model.sendPush){
                itemView.findViewById<TextView>(R.id.pushHeaderTips).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.pushHeaderTips).visibility = View.GONE
            }

        }
    }

    companion object{
        /**
         * Inflates view_holder_new_push_header inside the parent and wraps it in a new holder.
         */
        fun creator(parent: ViewGroup) = NewPushHeaderHolder(parent.appInflate(R.layout.view_holder_new_push_header))
    }
}
