/*
 * Binds a PushLabel row, showing its text, a checkbox set from checked, and a margin view whose
 * visibility depends on whether the label has an id.
 */
package com.brimetia.live.liveshow.ui.push.holder

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.brimetia.live.liveshow.R

import quavarix.android.framework.data.user.result.PushLabel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class PushRecoveryHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if(model is PushLabel){

            // A label with a null id gets the margin view shown; labels with an id get it
            // hidden.
            if(model.id == null){
                itemView.findViewById<View>(R.id.pushRecoveryMargin).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.pushRecoveryMargin).visibility = View.GONE
            }
            // The label text and checkbox are set for every PushLabel, whatever the id case.
            itemView.findViewById<TextView>(R.id.pushRecoveryLabel).text = model.label
            itemView.findViewById<CheckBox>(R.id.pushRecoveryCheckBox).isChecked = model.checked
        }
    }

    companion object{
        /**
         * Inflates view_holder_push_recovery_layout inside the parent and wraps it in a new
         * holder.
         */
        fun creator(parent: ViewGroup) = PushRecoveryHolder(parent.appInflate(R.layout.view_holder_push_recovery_layout))
    }
}
